// A stand-in for a sound card, for machines without one. Its one mixer has a speaker
// (SourceDataLine) that writes what it plays to the AU file named by system property "speaker"
// (nowhere without it), and a microphone (TargetDataLine) that reads the file named by system
// property "microphone", then silence. Both lines take any PCM format and run at its real rate.
package sounddevice;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class FileMixerProvider extends MixerProvider {
    static final int NS = AudioSystem.NOT_SPECIFIED;
    static final Mixer.Info INFO = new Mixer.Info("File sound device", "sounddevice",
            "Speaker to the file named by property speaker, microphone from property microphone", "1.0") {};
    static final FileMixer MIXER = new FileMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != null && info != INFO) throw new IllegalArgumentException("not this provider's mixer: " + info);
        return MIXER;
    }

    /** Line members with nothing to do here. */
    abstract static class Base implements Line {
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type type) { return false; }
        public Control getControl(Control.Type type) { throw new IllegalArgumentException("no controls"); }
        /**
         * Listeners are dropped, so no LineEvent for open, start, stop or close ever reaches them,
         * whereas javax.sound lines notify registered listeners of these.
         */
        public void addLineListener(LineListener listener) {}
        public void removeLineListener(LineListener listener) {}
    }

    static class FileMixer extends Base implements Mixer {
        static final AudioFormat DEFAULT = new AudioFormat(44100f, 16, 2, true, false);
        static final AudioFormat[] PCM = {any(AudioFormat.Encoding.PCM_SIGNED, false), any(AudioFormat.Encoding.PCM_SIGNED, true),
                any(AudioFormat.Encoding.PCM_UNSIGNED, false), any(AudioFormat.Encoding.PCM_UNSIGNED, true)};

        static AudioFormat any(AudioFormat.Encoding encoding, boolean bigEndian) {
            return new AudioFormat(encoding, NS, NS, NS, NS, NS, bigEndian);
        }

        static boolean pcm(AudioFormat f) {
            return f.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED) || f.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED);
        }

        static AudioFormat[] formats(Line.Info info) {
            return info instanceof DataLine.Info ? ((DataLine.Info) info).getFormats() : new AudioFormat[0];
        }

        public boolean isLineSupported(Line.Info info) {
            if (info.getLineClass() != SourceDataLine.class && info.getLineClass() != TargetDataLine.class) return false;
            for (AudioFormat f : formats(info)) if (!pcm(f)) return false;
            return true;
        }

        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) throw new IllegalArgumentException("not supported: " + info);
            AudioFormat[] fs = formats(info);
            AudioFormat f = fs.length > 0 ? fs[0] : DEFAULT;
            return info.getLineClass() == SourceDataLine.class ? new Speaker(f) : new Microphone(f);
        }

        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? NS : 0;  // NS: AudioSystem.getLine skips mixers of one SourceDataLine at first
        }

        public Line.Info[] getSourceLineInfo() { return new Line.Info[] {new DataLine.Info(SourceDataLine.class, PCM, NS, NS)}; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[] {new DataLine.Info(TargetDataLine.class, PCM, NS, NS)}; }
        public Line.Info[] getSourceLineInfo(Line.Info info) { return matching(info, SourceDataLine.class); }
        public Line.Info[] getTargetLineInfo(Line.Info info) { return matching(info, TargetDataLine.class); }

        Line.Info[] matching(Line.Info info, Class<?> kind) {
            return info.getLineClass() == kind && isLineSupported(info) ? new Line.Info[] {info} : new Line.Info[0];
        }

        public Mixer.Info getMixerInfo() { return INFO; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        /**
         * Always empty, even while a Speaker from this mixer is open, whereas the Mixer interface
         * gives the lines currently open to the mixer.
         */
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("no synchronization"); }
        public void unsynchronize(Line[] lines) {}
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        /**
         * Open and close do nothing and isOpen is always true, so this mixer never reports being
         * closed.
         */
        public void open() {}
        public void close() {}
        public boolean isOpen() { return true; }
    }

    /** What the speaker and the microphone share: format, buffer, state and a real-time clock. */
    abstract static class Device extends Base implements DataLine {
        final Class<?> kind;
        AudioFormat format;
        int bufferSize, fs = 1;  // fs: bytes per frame
        double rate = 1;         // bytes per second
        boolean open, running;
        long base, t0;           // the clock stood at base bytes when last started, at t0 (System.nanoTime)

        Device(Class<?> kind, AudioFormat format) {
            this.kind = kind;
            this.format = format;
        }

        abstract void opened();
        abstract void closed();
        /** Where the line stands, in bytes since open. */
        abstract long position();

        /** Bytes (whole frames) that real time has moved through while running since open. */
        long clock() {
            return running ? base + (long) ((System.nanoTime() - t0) * 1e-9 * rate) / fs * fs : base;
        }

        /** Waits, monitor released, about as long as bytes take in real time (a little while when stopped); false if interrupted. */
        boolean nap(long bytes) {
            try {
                wait(running ? Math.max(1, (long) Math.ceil(bytes * 1000 / rate)) : 20);
                return true;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }

        public void open() { open(format, NS); }
        public void open(AudioFormat f) { open(f, NS); }

        public synchronized void open(AudioFormat f, int size) {
            if (open) return;
            if (!FileMixer.pcm(f) || f.getFrameSize() <= 0 || f.getFrameRate() <= 0)
                throw new IllegalArgumentException("not a fully specified PCM format: " + f);
            format = f;
            fs = f.getFrameSize();
            rate = f.getFrameRate() * fs;
            bufferSize = Math.max(fs, size > 0 ? size / fs * fs : Math.round(f.getFrameRate()) * fs);
            base = 0;
            open = true;
            opened();
        }

        public synchronized void start() {
            if (open && !running) {
                t0 = System.nanoTime();
                running = true;
                notifyAll();
            }
        }

        public synchronized void stop() {
            if (running) {
                base = position();
                running = false;
                notifyAll();
            }
        }

        public synchronized void close() {
            if (!open) return;
            stop();
            open = false;
            notifyAll();
            closed();
        }

        public boolean isOpen() { return open; }
        public boolean isRunning() { return running; }
        public AudioFormat getFormat() { return format; }
        public int getBufferSize() { return bufferSize; }
        public Line.Info getLineInfo() { return new DataLine.Info(kind, format); }
        public float getLevel() { return NS; }
        public int getFramePosition() { return (int) getLongFramePosition(); }
        public synchronized long getLongFramePosition() { return position() / fs; }
        public synchronized long getMicrosecondPosition() { return (long) (position() * 1e6 / rate); }
    }

    static class Speaker extends Device implements SourceDataLine {
        byte[] data;
        int n;  // bytes written since open

        Speaker(AudioFormat f) { super(SourceDataLine.class, f); }

        void opened() {
            data = new byte[bufferSize];
            n = 0;
        }

        void closed() {
            String to = System.getProperty("speaker");
            if (to == null) return;
            try {
                AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data, 0, n), format, n / fs), AudioFileFormat.Type.AU, new File(to));
            } catch (IOException | IllegalArgumentException e) {
                System.err.println("speaker: cannot write " + to + ": " + e);
            }
        }

        /** Bytes played by now; after an underrun play goes on from now. */
        long position() {
            long p = clock();
            if (p > n) {
                base = p = n;
                t0 = System.nanoTime();
            }
            return p;
        }

        public synchronized int write(byte[] b, int off, int len) {
            if (!open) return 0;
            if (n + len > data.length) data = Arrays.copyOf(data, Math.max(2 * data.length, n + len));
            System.arraycopy(b, off, data, n, len);
            n += len;
            while (open && n - position() > bufferSize && nap(n - position() - bufferSize)) {}
            return len;
        }

        public synchronized void drain() {
            while (open && running && position() < n && nap(n - position())) {}
        }

        public synchronized void flush() {
            n = (int) position();
            notifyAll();
        }

        public synchronized int available() { return (int) Math.max(0, bufferSize - (n - position())); }
        public synchronized boolean isActive() { return running && position() < n; }
    }

    static class Microphone extends Device implements TargetDataLine {
        AudioInputStream in;  // the microphone file in the line's format, null once ended
        long pos;             // bytes read since open

        Microphone(AudioFormat f) { super(TargetDataLine.class, f); }

        void opened() {
            pos = 0;
            String from = System.getProperty("microphone");
            if (from == null) return;
            try {
                in = AudioSystem.getAudioInputStream(new File(from));
                AudioFormat f = in.getFormat();
                if (!AudioSystem.isConversionSupported(format, f))  // e.g. from μ-law: to PCM first
                    in = AudioSystem.getAudioInputStream(new AudioFormat(f.getSampleRate(), Math.max(16, f.getSampleSizeInBits()),
                            f.getChannels(), true, f.isBigEndian()), in);
                in = AudioSystem.getAudioInputStream(format, in);
            } catch (Exception e) {
                System.err.println("microphone: cannot read " + from + ": " + e);
                end();
            }
        }

        void closed() { end(); }

        void end() {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                // nothing to do
            }
            in = null;
        }

        long position() { return clock(); }

        /** Fills b with the next len bytes of the file, then with silence. */
        void fill(byte[] b, int off, int len) {
            int got = 0;
            while (in != null && got < len) {
                int r;
                try {
                    r = in.read(b, off + got, len - got);
                } catch (IOException e) {
                    r = -1;
                }
                if (r < 0) end(); else got += r;
            }
            int step = fs / format.getChannels(), high = format.isBigEndian() ? 0 : step - 1;
            boolean unsigned = format.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED);
            for (int i = got; i < len; i++) b[off + i] = (byte) (unsigned && i % step == high ? 0x80 : 0);
        }

        public synchronized int read(byte[] b, int off, int len) {
            if (!open) return 0;
            len -= len % fs;
            while (open && running && clock() < pos + len && nap(pos + len - clock())) {}
            len = (int) Math.max(0, Math.min(len, clock() - pos));
            fill(b, off, len);
            pos += len;
            return len;
        }

        public synchronized void flush() {
            int skip = (int) Math.max(0, clock() - pos);
            fill(new byte[skip], 0, skip);
            pos += skip;
        }

        public void drain() {}
        public synchronized int available() { return (int) Math.min(bufferSize, Math.max(0, clock() - pos)); }
        public boolean isActive() { return running; }
    }
}

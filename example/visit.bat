java -cp ../target/classes VisitFrame lesson.html localhost

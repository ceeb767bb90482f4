-- Builds the file database that conf/db.properties and conf/db/*.properties name
-- (jdbc:h2:/var/tmp/dice/dice): `mvn -q exec:java@create-db` runs this with H2's RunScript.
-- Drops everything, then loads the schema and the example data (paths relative to this file).
-- RunScript reads "@INCLUDE" only at the very start of a statement: keep each right after a ';'.
DROP ALL OBJECTS;@INCLUDE ../src/main/resources/sql/dice-schema.sql;@INCLUDE example-data.sql;

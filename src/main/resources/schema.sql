-- Run by H2 each time a connection opens, so every statement may run again without harm.
CREATE TABLE IF NOT EXISTS Class (
    id BIGINT PRIMARY KEY,
    name VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS Student (
    id BIGINT PRIMARY KEY,
    name VARCHAR(64),
    class_id BIGINT
);

INSERT INTO Class (id, name)
SELECT * FROM (VALUES (1, 'Class One'), (2, 'Class Two'))
WHERE NOT EXISTS (SELECT 1 FROM Class);

INSERT INTO Student (id, name, class_id)
SELECT * FROM (VALUES (1, 'Alice', 1), (2, 'Bob', 1), (3, 'Carol', 2), (4, 'Dave', 2))
WHERE NOT EXISTS (SELECT 1 FROM Student);

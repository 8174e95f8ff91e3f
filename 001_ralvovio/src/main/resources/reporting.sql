-- Set-up of the reporting/export database (emdt_reporting): the export services create their tables
-- with DATETIME columns, so the database gets a type of that name (a timestamp). Safe to run again.
DO $$ BEGIN CREATE DOMAIN datetime AS timestamp; EXCEPTION WHEN duplicate_object THEN NULL; END $$;

#!/usr/bin/env bash
# Starts the program on this machine: PostgreSQL with the project's databases, the schema made from
# the entities and the first data (seed.sql), the stand-ins of the outside servers (stubs/, logs in
# stubs/target/*.log), then the web application in Jetty at http://localhost:8080/ralvovio/
# (Ctrl-C stops it; the stand-ins stop with this script).
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/db.sh
mvn -B -q install -DskipTests
cd 001_ralvovio
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
printf '%s\n' 'for (String u : new String[]{"PERSISTENCE","PASPERSISTENCE","PATHOLOGYPERSISTENCE","REPORTINGEXPORTPERSISTENCE"}) jakarta.persistence.Persistence.createEntityManagerFactory(u).close();' '/exit' \
  | jshell -q -R-Dorg.jboss.logging.provider=slf4j --class-path "target/classes:$(cat target/classpath.txt)" - >/dev/null
PGPASSWORD=emdt psql -h localhost -U emdt -d emdt -q -v ON_ERROR_STOP=1 -f src/main/resources/seed.sql
PGPASSWORD=emdt psql -h localhost -U emdt -d emdt_pas -q -v ON_ERROR_STOP=1 -f ../stubs/wmuh/warehouse.sql
cd ..
stub() { local name=$1; shift; (cd stubs && exec mvn -B -q exec:java "$@") > "stubs/target/$name.log" 2>&1 & }
trap 'kill $(jobs -p) 2>/dev/null' EXIT
stub smtp -Dexec.mainClass=com.icegreen.greenmail.standalone.GreenMailStandaloneRunner -Dgreenmail.setup.test.smtp -Dgreenmail.auth.disabled
stub ldap -Dexec.mainClass=com.ralvovio.stubs.ldap.DirectoryStandIn
stub activation -Dexec.mainClass=com.ralvovio.stubs.activation.ActivationServer
stub iep -Dexec.mainClass=com.ralvovio.stubs.iep.IepStandIn -Dexec.args=../001_ralvovio/src/main/resources/imaging.properties
stub bbrad -Dexec.mainClass=com.ralvovio.stubs.bbrad.BbradStandIn "-Dexec.args=../001_ralvovio/src/main/resources/imaging.properties LOCAL/ACC1001"
stub pacs -Dexec.mainClass=com.ralvovio.stubs.pacs.PacsStandIn "-Dexec.args=../001_ralvovio/src/main/resources/imaging.properties pacs/studies.csv"
stub pas -Dexec.mainClass=com.ralvovio.stubs.pas.PasEngine
stub chemo -Dexec.mainClass=com.ralvovio.stubs.chemo.ChemoAppointmentsServer -Dexec.args=8091
cd 001_ralvovio && mvn -B jetty:run

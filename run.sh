#!/bin/sh
# Starts the MIDlet in a MicroEmulator window. "./run.sh" runs it as a Nokia phone (with the
# stubs/ jar standing in for the Nokia UI API); "./run.sh midp2" runs it as a plain MIDP 2 phone
# (without it). Build first with: mvn -B verify
cd "$(dirname "$0")"
CP=app/target/sgmidlet.jar:$(echo app/target/lib/*.jar | tr ' ' ':')
if [ "$1" != "midp2" ]; then
    CP=$CP:stubs/target/nokia-ui-stubs-1.0.jar
fi
exec java -cp "$CP" org.microemu.app.Main --appclassloader system sgMIDlet

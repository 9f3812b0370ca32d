#!/usr/bin/env bash
# Start the IDE: build what is missing, start the stand-ins from stubs/, launch the Eclipse IDE
# workbench with every plug-in and stand-in bundle (on $DISPLAY, else under xvfb-run).
#   ./start-ide.sh [--keep DIR] [--rebuild] [more eclipse args]
#   --keep DIR   keep workspace and configuration in DIR between starts
set -euo pipefail
cd "$(dirname "$0")"
rebuild=
while [ $# -gt 0 ]; do
  case $1 in
    --keep) export ECLIPSE_KEEP=$(mkdir -p "$2" && cd "$2" && pwd); shift 2 ;;
    --rebuild) rebuild=1; shift ;;
    *) break ;;
  esac
done
if [ -n "$rebuild" ] || [ ! -f runtime/target/plugins/org.eclipse.osgi.jar ]; then
  ./mvn39.sh -B -ntp -q package -DskipTests
fi
# the stand-in servers (stubs/servers): one local HTTP server on a free port, stopped on exit
mkdir -p runtime/target
rm -f runtime/target/stub-servers.port
python3 stubs/servers/server.py --port 0 --port-file runtime/target/stub-servers.port \
  > runtime/target/stub-servers.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 100); do [ -s runtime/target/stub-servers.port ] && break; sleep 0.1; done
stub="http://127.0.0.1:$(cat runtime/target/stub-servers.port)"
echo "[start-ide] stand-in servers on $stub (log: runtime/target/stub-servers.log)"
# settings that point the code at the stand-ins
export ECLIPSE_VMARGS="${ECLIPSE_VMARGS:-} -Dcom.nokia.ide.rcp.eulaConfURL=$stub/eula/eula.conf"
runtime/eclipse.sh "$@"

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
exec runtime/eclipse.sh "$@"

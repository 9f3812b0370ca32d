#!/usr/bin/env bash
# Start the IDE: build what is missing, start the stand-ins from stubs/, and run the IDE product
# (product/: p2-managed, materialized by the build, started through org.eclipse.equinox.launcher)
# on $DISPLAY, else under xvfb-run.
#   ./start-ide.sh [--keep DIR] [--rebuild] [more eclipse args]
#   --keep DIR   keep the installation (and what was installed into it), its configuration and the
#                workspace in DIR between starts; a newer build replaces the installation
#   --rebuild    rebuild first
# Extra JVM options: ECLIPSE_VMARGS; time limit in seconds: ECLIPSE_TIMEOUT (default 3600).
set -euo pipefail
cd "$(dirname "$0")"
here=$(pwd)
rebuild=; keep=
while [ $# -gt 0 ]; do
  case $1 in
    --keep) keep=$(mkdir -p "$2" && cd "$2" && pwd); shift 2 ;;
    --rebuild) rebuild=1; shift ;;
    *) break ;;
  esac
done
case $(uname -m) in aarch64|arm64) arch=aarch64 ;; *) arch=x86_64 ;; esac
product=product/target/products/com.nokia.ide.rcp.product/linux/gtk/$arch
sites=stubs/updatesite/target/site
if [ -n "$rebuild" ] || [ ! -f "$product/configuration/config.ini" ] || [ ! -d "$sites" ]; then
  ./mvn39.sh -B -ntp -q package -DskipTests
fi
# the installation the IDE runs from (p2 writes into it): a copy of the built product, beside
# which the simulator update puts the simulator (DIR/simulator)
work=${keep:-$here/product/target/run-ide}
ide=$work/ide
[ -n "$keep" ] || rm -rf "$work"   # without --keep every start is a fresh one
if [ -z "$keep" ] || [ ! -f "$ide/.copied" ] || [ "$product/configuration/config.ini" -nt "$ide/.copied" ]; then
  [ -d "$ide" ] && echo "[start-ide] replacing $ide with the new build (software installed into it is dropped)"
  rm -rf "$ide"
  mkdir -p "$work"
  cp -a "$product" "$ide"
  touch "$ide/.copied"
fi
# the stand-in servers (stubs/servers): one local HTTP server on a free port, stopped on exit
mkdir -p product/target
rm -f product/target/stub-servers.port
# their data (uploaded web apps, ...) lives in the run folder
[ -d "$work/server-data" ] || cp -a stubs/servers/data "$work/server-data"
python3 stubs/servers/server.py --port 0 --root "$work/server-data" --port-file product/target/stub-servers.port \
  > product/target/stub-servers.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 100); do [ -s product/target/stub-servers.port ] && break; sleep 0.1; done
stub="http://127.0.0.1:$(cat product/target/stub-servers.port)"
echo "[start-ide] stand-in servers on $stub (log: product/target/stub-servers.log)"
# settings that point the code at the stand-ins: the EULA server; the product's regional update
# sites (http://updates.example/wde/...) moved to the stand-in update sites on this machine
ECLIPSE_VMARGS="${ECLIPSE_VMARGS:-} -Dcom.nokia.ide.rcp.eulaConfURL=$stub/eula/eula.conf"
ECLIPSE_VMARGS="$ECLIPSE_VMARGS -Dcom.nokia.ide.rcp.updateSitesURL=file:$here/$sites/"
# the simulator program (stand-in), the web-app manager, vision and production hosts and the
# external-IP echo; server.conf is written from these settings at start (the port changes)
host=${stub#http://}
rm -f "$ide/server.conf"
ECLIPSE_VMARGS="$ECLIPSE_VMARGS -Dcom.nokia.wrt.simulator=$here/stubs/simulator/simulator.py"
ECLIPSE_VMARGS="$ECLIPSE_VMARGS -DuploadHost=$host -DvisionServer=$host -DproductionHost=$host"
ECLIPSE_VMARGS="$ECLIPSE_VMARGS -Dcom.nokia.wrt.s40.externalIpURL=$stub/ip/"
# the add-on portal (catalogue, blog, the add-ons' update site); p2 may fetch plain http from it
ECLIPSE_VMARGS="$ECLIPSE_VMARGS -Dcom.nokia.wrt.portal.serverURL=$stub/portal/ -Dp2.httpRule=allow"
# phone stand-ins: Bluetooth (BlueCove's emulated radio; the phone hosts its RMI registry on a free
# port) and USB (its cable: a socat pseudo-terminal pair); stopped on exit
phones=product/target/phones
mkdir -p $phones
radio=$(python3 -c 'import socket; s = socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
java -jar stubs/bt-phone/target/bt-phone.jar --dir $phones/bt-phone --port $radio > $phones/bt-phone.out 2>&1 &
bt=$!
rm -f $phones/usb-phone/pc-port
java -jar stubs/usb-phone/target/usb-phone.jar --dir $phones/usb-phone --devices $PWD/$phones/usb-devices \
  > $phones/usb-phone.out 2>&1 &
usb=$!
trap 'kill $server $bt $usb 2>/dev/null' EXIT
for _ in $(seq 100); do [ -e $phones/usb-phone/pc-port ] && break; sleep 0.1; done
ECLIPSE_VMARGS="$ECLIPSE_VMARGS -Dcom.nokia.wrt.s40.urlShortenerURL=$stub/urlshortener/v1/url
 -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost -Dbluecove.emu.rmiRegistryPort=$radio
 -Dcom.nokia.wrt.s40.usbDevices=$PWD/$phones/usb-devices -Dgnu.io.rxtx.SerialPorts=$(readlink -f $phones/usb-phone/pc-port)"
java="${JAVA_HOME:+$JAVA_HOME/bin/}java"
launcher=$(ls "$ide"/plugins/org.eclipse.equinox.launcher_*.jar | head -1)
cmd=(timeout -k 10 "${ECLIPSE_TIMEOUT:-3600}" "$java" -Xmx1g $ECLIPSE_VMARGS -jar "$launcher"
     -data "$work/workspace" -consoleLog -nosplash "$@")
export NO_AT_BRIDGE=1 GDK_BACKEND=x11
if [ -z "${DISPLAY:-}" ]; then
  cmd=(xvfb-run -a -s "-screen 0 1280x1024x24" "${cmd[@]}")
fi
echo "[start-ide] ${cmd[*]}" | cut -c1-400
while :; do
  rc=0; "${cmd[@]}" || rc=$?
  # 23 and 24: the IDE asks to be started again (e.g. after installing software), as its native
  # launcher would do
  [ "$rc" -eq 23 ] || [ "$rc" -eq 24 ] || exit "$rc"
  echo "[start-ide] restarting the IDE"
done

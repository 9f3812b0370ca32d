#!/usr/bin/env bash
# Start the Eclipse IDE (org.eclipse.ui.ide.workbench) from the bundles in target/plugins
# (made by `./mvn39.sh package`), with a throwaway workspace in target/run-ide/workspace.
#   runtime/eclipse.sh [more eclipse args]
# Extra JVM options: ECLIPSE_VMARGS; a folder to keep workspace and configuration in: ECLIPSE_KEEP.
# Without $DISPLAY: xvfb-run.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
plugins="$here/target/plugins"
java="${JAVA_HOME:+$JAVA_HOME/bin/}java"
work="${ECLIPSE_KEEP:-$here/target/run-ide}"
[ -n "${ECLIPSE_KEEP:-}" ] || rm -rf "$work"
mkdir -p "$work/configuration"
[ -f "$plugins/org.eclipse.osgi.jar" ] || { echo "no $plugins: run ./mvn39.sh package first" >&2; exit 2; }

bundles=""
for j in "$plugins"/*.jar; do
  bsn=$(basename "$j" .jar)        # = artifactId (copy-dependencies stripVersion)
  case $bsn in
    org.eclipse.osgi) continue ;;                                   # the framework itself
    org.eclipse.equinox.common|org.apache.felix.scr|org.eclipse.equinox.event) start="@2:start" ;;
    org.eclipse.core.runtime) start="@start" ;;
    *) start="" ;;                                                  # lazy bundles start on first use
  esac
  bundles="$bundles,reference:file:$j$start"
done
{
  echo "osgi.bundles=${bundles#,}"
  echo "osgi.bundles.defaultStartLevel=4"
} > "$work/configuration/config.ini"

cmd=(timeout -k 10 "${ECLIPSE_TIMEOUT:-3600}" "$java" -Xmx1g ${ECLIPSE_VMARGS:-}
     -cp "$plugins/org.eclipse.osgi.jar:$here/target/classes" com.nokia.wrt.runtime.Launch
     -configuration "$work/configuration" -data "$work/workspace" -consoleLog -nosplash
     -application org.eclipse.ui.ide.workbench "$@")
export NO_AT_BRIDGE=1 GDK_BACKEND=x11
if [ -z "${DISPLAY:-}" ]; then
  cmd=(xvfb-run -a -s "-screen 0 1280x1024x24" "${cmd[@]}")
fi
echo "[eclipse.sh] ${cmd[*]}" | cut -c1-300
exec "${cmd[@]}"

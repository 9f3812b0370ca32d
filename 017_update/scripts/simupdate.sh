#!/bin/sh
# Replaces the simulator: unpacks the archive in a new folder under the temp folder, then puts
# its simulator folder in the place of the installed one (the old one is restored on failure).
#   simupdate.sh TEMP_DIR ARCHIVE SIMULATOR_DIR        exit 0 when the new simulator is in place
set -e
work=$(mktemp -d "$1/simupdate.XXXXXX")
trap 'rm -rf "$work"' EXIT
tar -xzf "$2" -C "$work"
mkdir -p "$(dirname "$3")"
rm -rf "$3.old"
if [ -e "$3" ]; then mv "$3" "$3.old"; fi
if mv "$work/simulator" "$3"; then
  rm -rf "$3.old"
else
  if [ -e "$3.old" ]; then mv "$3.old" "$3"; fi
  exit 1
fi

#!/bin/sh
# Stands in for the machine's external browser: records the URL it is asked to open.
printf '%s\n' "$2" > "$1"

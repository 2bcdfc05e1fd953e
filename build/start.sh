#!/usr/bin/env bash
# The start command: starts the stand-in server on a content folder (default: stubs/standin/content),
# then launches the app under Robolectric as its launcher icon does (or the named activity with
# am-style extras: --es key text, --ez key true|false, --ei key number), follows the activities it
# starts and prints the screen it ends on; the screenshot goes to app/target/start-screen.png.
#   bash build/start.sh [content-folder] [activity [extras...]]
#   bash build/start.sh "" .view.SearchActivity --es param_url https://www.newsdaily.example/
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
content=${1:-}; activity=${2:-}
[ $# -gt 2 ] && shift 2 || shift $#
[ -n "$content" ] && content=$(cd "$content" && pwd)
cd "$root"
log=$(mktemp)
mvn -B -ntp -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.content="$content" -Dstart.activity="$activity" -Dstart.extras="$*" > "$log" 2>&1 || true
if grep -q '^== screen' "$log"; then sed -n '/^== screen/,/^== screenshot/p' "$log"; else tail -60 "$log"; exit 1; fi

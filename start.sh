#!/usr/bin/env bash
# Starts the app in its host: the server replacements in stubs/, then LogActivity under
# Robolectric; signs in with the given member code and password and prints the dashboard.
# Usage: bash start.sh MEMBER_CODE PASSWORD
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -ntp -Dstyle.color=never test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
    -Dmember="${1:-}" -Dpassword="${2:-}"

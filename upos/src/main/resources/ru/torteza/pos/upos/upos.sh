#!/bin/bash
# Runs one request of the bank's terminal program, $UPOS_HOME/upos, which leaves its result
# files in the result dir: <cmd>_<result name>_p (properties), _c (receipt), _e (upos code).
#
# usage: upos.sh <init|ping|pay|closeday> [sum] <result dir> <result name>
# exit:  0 ok; 1 scenario error, the upos code in <cmd>_<result name>_e; 2 upos program not found;
#        3 wrong arguments; 4 unknown action; 5 result dir missing; 6 other

cmd=$1
case "$cmd" in
    init|ping|closeday)
        [ $# -eq 3 ] || exit 3
        args=() ;;
    pay)
        [ $# -eq 4 ] && [[ $2 =~ ^[0-9]+$ ]] || exit 3
        args=("$2")
        shift ;;
    "")
        exit 3 ;;
    *)
        exit 4 ;;
esac
dir=$2
name=$3
[ -n "$name" ] || exit 3
[ -d "$dir" ] && [ -w "$dir" ] || exit 5
upos="$UPOS_HOME/upos"
[ -n "$UPOS_HOME" ] && [ -x "$upos" ] || exit 2

prefix="$dir/${cmd}_$name"
rm -f "${prefix}_p" "${prefix}_c" "${prefix}_e"
"$upos" "$cmd" "${args[@]}" "$prefix"
rc=$?
[ $rc -eq 0 ] || [ $rc -eq 1 ] || exit 6
exit $rc

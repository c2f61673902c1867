#!/bin/sh
echo "fail: 1 + 1 is not 3"
exit 1

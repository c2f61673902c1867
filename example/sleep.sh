#!/bin/sh
echo "sleep: press Abort"
sleep 60

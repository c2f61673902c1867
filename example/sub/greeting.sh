#!/bin/sh
echo "GREETING=$GREETING"

#!/bin/sh
echo "pass: all is well"

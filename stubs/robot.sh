#!/bin/bash
# Starts the robot stand-in (RobotStandIn, built by mvn compile) on a pseudo-terminal that the
# sketch lists and opens as a serial port: /dev/ttyUSB7, or the path given.
cd "$(dirname "$0")/.." && exec socat pty,rawer,link=${1:-/dev/ttyUSB7} EXEC:"java -cp target/classes RobotStandIn"

#!/no/such/interpreter
echo "never printed"

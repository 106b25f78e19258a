# The calculator's interpreter script: MainActivity writes one line at a time and reads this
# script's standard output up to the end marker.
import math
import sys
import traceback

import sympy

END_ONE_LOOP = "<%#@>END_ONE_LOOP</@#%>"

# One namespace for every line, so a name assigned in one line is there in the next.
namespace = {"math": math, "sympy": sympy}

for line in sys.stdin:
    try:
        # "single" runs the line as the interactive prompt does: an expression's repr is printed,
        # None, statements and an empty line print nothing.
        if line.strip():
            exec(compile(line, "<stdin>", "single"), namespace)
    except Exception as error:
        # The app reads standard output alone, so the error's last traceback line goes there.
        print(traceback.format_exception_only(type(error), error)[-1].rstrip())
    print(END_ONE_LOOP, flush=True)

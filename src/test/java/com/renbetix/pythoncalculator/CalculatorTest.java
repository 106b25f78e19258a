/*
 * Drives the calculator the way its user does, through its keys and its input field, and checks
 * the lines the screen keeps. Before each test, startCalculator installs the runtime through
 * InitializeActivity and then launches the app from its launcher intent, so MainActivity opens on
 * the calculator. Keys are tapped by label through App.press, which blocks after Enter until the
 * input is cleared; the keyboard path needs an explicit App.answered instead. After each test the
 * activity's process is destroyed.
 */
package com.renbetix.pythoncalculator;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    private MainActivity main;
    private EditText input;

    @Before
    public void startCalculator() throws Exception {
        App.installRuntime();
        main = App.launch();
        input = main.findViewById(R.id.textEdit);
    }

    @After
    public void stopInterpreter() {
        main.process.destroy();
    }

    /**
     * Taps the labels in order; because each Enter blocks until the answer is in, the keys after
     * it and any later assertion see the answered screen.
     */
    private void press(String... labels) throws InterruptedException {
        for (String label : labels) {
            App.press(main, label);
        }
    }

    private void type(String text) {
        // Inserts at the cursor rather than replacing the text, so a function key's cursor
        // placement decides where the text lands: after "sqrt", typing "x" gives "math.sqrt(x)".
        input.getText().insert(input.getSelectionStart(), text);
    }

    @Test
    public void linesFromTheKeysAndTheKeyboardAreAnsweredByPython() throws Exception {
        press("1", "+", "2", "Enter");
        assertEquals("", input.getText().toString());
        type("x");
        press("=", "4");
        // Submits "x=4" from the keyboard's Done action as Enter would, but without Enter's wait.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The action returns before Python answers: the UI thread does not wait for the answer.
        assertEquals("[Power by Python3.6.10]\n>>> 1+2\n3", App.text(main, R.id.textScreen));
        // Without this wait the next key could reach the input before the answer clears it.
        App.answered(main);
        press("sqrt");
        type("x");
        // The "sympy." key inserts that prefix, so typing "sqrt(8)" after it sends
        // "sympy.sqrt(8)".
        press("Enter", "sympy.");
        type("sqrt(8)");
        press("Enter");
        assertEquals("[Power by Python3.6.10]\n>>> 1+2\n3\n>>> x=4\n>>> math.sqrt(x)\n2.0\n"
                + ">>> sympy.sqrt(8)\n2*sqrt(2)", App.text(main, R.id.textScreen));
    }

    @Test
    public void anErrorLineIsShownAndTheNextLineIsAnswered() throws Exception {
        press("1", "/", "0", "Enter", "2", "**", "3", "Enter");
        assertEquals("[Power by Python3.6.10]\n>>> 1/0\nZeroDivisionError: division by zero\n>>> 2**3\n8",
                App.text(main, R.id.textScreen));
    }

    @Test
    public void functionKeysLeaveTheCursorInsideTheirParentheses() throws Exception {
        for (String key : new String[] {"sqrt", "sin", "cos", "tan", "ln"}) {
            input.setText("");
            press(key);
            // The cursor must sit just before the closing parenthesis, at length minus one:
            // "math.sqrt()" has 11 characters, so the cursor is at 10. The key is the failure
            // message.
            assertEquals(key, input.getText().length() - 1, input.getSelectionStart());
        }
        input.setText("");
        press("log");
        // log takes two arguments, so the cursor stops before the comma, at index 9.
        assertEquals("math.log(,)".indexOf(','), input.getSelectionStart());
    }

    @Test
    public void movesOffTheTextAndDelAtTheStartChangeNothing() throws Exception {
        // From "12" with the cursor at 2, three lefts stop at 0 rather than going below, and Del
        // at 0 removes nothing.
        press("1", "2", "←", "←", "←", "Del");
        assertEquals(0, input.getSelectionStart());
        assertEquals("12", input.getText().toString());
        // Three rights stop at 2, the end of the text; Del then removes the character before the
        // cursor, leaving "1".
        press("→", "→", "→", "Del");
        assertEquals("1", input.getText().toString());
    }
}

/*
 * Runs the calculator console. When both stored versions match the AppConfig constants, it starts
 * the bundled python on main.py with its library folder on LD_LIBRARY_PATH, keeping the child's
 * stdout as in and its stdin as out. Keypad handlers edit the input field at the cursor. Enter,
 * from the button or an editor action, hands the line to a single-thread executor, which writes it
 * to python, reads replies up to the end marker and appends both to commandData for the screen. On
 * a version mismatch the user goes to InitializeActivity instead, and destroying the activity
 * stops the executor and the process.
 */
package com.renbetix.pythoncalculator;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends AppCompatActivity {

    EditText commandInput = null;
    TextView commandScreen = null;
    ScrollView commandScroll = null;
    /**
     * The whole transcript; it grows with every command and is set into the TextView in full each
     * time.
     */
    String commandData = "[Power by Python3.6.10]";

    /**
     * Set by initialize and stays null if starting the interpreter throws; pushCommand's write
     * then throws and the error is shown as a toast.
     */
    Process process = null;
    BufferedReader in = null;
    BufferedWriter out = null;
    // Sends the lines one after another, in the order they were entered, off the UI thread.
    ExecutorService commandThread = Executors.newSingleThreadExecutor();

    private void initialize()
    {
        commandInput = findViewById(R.id.textEdit);
        commandScreen = findViewById(R.id.textScreen);
        commandScroll = findViewById(R.id.command_scroll);

        commandInput.requestFocus();
        // Keeps the soft keyboard hidden, so input comes from the on-screen keypad while the field
        // still holds focus and a cursor.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        String appDataPath = getFilesDir().getPath();
        final String libPath = appDataPath+"/libpython";
        final String runScriptPath = appDataPath + "/process/main.py";


        // Passing an environment array replaces the child's whole environment with this one
        // variable, which points the loader at the runtime's shared libraries.
        final String[] exec_env = new String[]{
                "LD_LIBRARY_PATH=" + libPath
        };
        // exec(String) splits this command on whitespace, so it relies on the files path
        // containing no spaces.
        final String shell_exec = libPath + "/python " + runScriptPath;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    process = Runtime.getRuntime().exec(shell_exec,exec_env);
                    in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    out = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
                }catch (Exception e)
                {
                    Toast.makeText(MainActivity.this,e.toString(),Toast.LENGTH_LONG).show();
                }
            }
        };
        // Called from onCreate on the UI thread, runOnUiThread runs the runnable at once, so the
        // process and streams exist before onCreate returns.
        runOnUiThread(runnable);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The non-short-circuit | evaluates both get_db calls, so each missing version file is
        // created with 0. On a fresh install both read 0, not 1, and setup starts.
        if(get_db(AppConfig.versionProcess,0)!=AppConfig.versionProcessNow | get_db(AppConfig.versionPythonRuntime,0)!=AppConfig.versionPythonRuntimeNow)
        {
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MainActivity.this,InitializeActivity.class);
                    startActivity(intent);
                    finish();
                }
            };
            // A zero delay still posts to the message queue, so the switch to InitializeActivity
            // runs after onCreate returns.
            handler.postDelayed(runnable,0);
        }
        else {
            initialize();
            // Every editor action sends the command, whatever its actionId, and returning true
            // marks it handled.
            commandInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    pushCommand();
                    return true;
                }
            });
            // Here a missing setting file reads as 1 and is written as 1, so the banner stays
            // unless the setting screen stored 0.
            if(get_db(SettingActivity.setting_showPoweredByPython,1)==0)
            {
                commandScreen.setText("");
                commandData = "";
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown accepts no new commands but does not interrupt one already running; destroy
        // then ends the python child.
        commandThread.shutdown();
        if (process != null)
            process.destroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.setting_item:
                startActivity(new Intent(this,SettingActivity.class));
                return true;
            case R.id.about_item:
                startActivity(new Intent(this,AboutActivity.class));
                return true;
            case R.id.exit_item:
                finish();
                return true;
            default:
                // Returning false for unknown items leaves them to the default menu handling.
                return false;
        }
    }



    public void onClickEnter(View v)
    {
        pushCommand();
    }

    public void onClickAdd(View v)
    {
        addCharToCommand("+");
    }
    public void onClickMinus(View v)
    {
        addCharToCommand("-");
    }
    public void onClickMultiply(View v)
    {
        addCharToCommand("*");
    }
    public void onClickDivision(View v)
    {
        addCharToCommand("/");
    }
    public void onClickPower(View v)
    {
        addCharToCommand("**");
    }
    public void onClickSqrt(View v)
    {
        // Inserts the call with empty parentheses, then steps back one. At cursor 0, inserting the
        // 11 characters leaves the cursor at 11, and the step back puts it at 10, between the
        // parentheses.
        addCharToCommand("math.sqrt()");
        moveSelection(-1);
    }
    public void onClickLeftParentheses(View v)
    {
        addCharToCommand("(");
    }
    public void onClickRightParentheses(View v) { addCharToCommand(")"); }
    public void onClickMathPoint(View v) { addCharToCommand("math."); }
    public void onClickSympyPoint(View v) { addCharToCommand("sympy."); }
    public void onClickE(View v) { addCharToCommand("(math.e)"); }
    public void onClickPI(View v) { addCharToCommand("(math.pi)"); }
    public void onClickImaginary(View v) { addCharToCommand("j"); }
    public void onClickLeft(View v){ moveSelection(-1); }
    public void onClickRight(View v) { moveSelection(1); }
    public void onClickSin(View v)
    {
        addCharToCommand("math.sin()");
        moveSelection(-1);
    }
    public void onClickCos(View v)
    {
        addCharToCommand("math.cos()");
        moveSelection(-1);
    }
    public void onClickTan(View v)
    {
        addCharToCommand("math.tan()");
        moveSelection(-1);
    }
    public void onClickEqual(View v) { addCharToCommand("="); }
    public void onClickDel(View v)
    {
        deleteCharToCommand();
    }
    public void onClickNumber1(View v)
    {
        addCharToCommand("1");
    }
    public void onClickNumber2(View v)
    {
        addCharToCommand("2");
    }
    public void onClickNumber3(View v)
    {
        addCharToCommand("3");
    }
    public void onClickNumber4(View v)
    {
        addCharToCommand("4");
    }
    public void onClickNumber5(View v)
    {
        addCharToCommand("5");
    }
    public void onClickNumber6(View v)
    {
        addCharToCommand("6");
    }
    public void onClickNumber7(View v)
    {
        addCharToCommand("7");
    }
    public void onClickNumber8(View v)
    {
        addCharToCommand("8");
    }
    public void onClickNumber9(View v)
    {
        addCharToCommand("9");
    }
    public void onClickNumber0(View v)
    {
        addCharToCommand("0");
    }
    public void onClickPoint(View v)
    {
        addCharToCommand(".");
    }
    public void onClickComma(View v) { addCharToCommand(","); }
    public void onClickLog(View v)
    {
        // Steps back two so the cursor sits before the comma for the value; the base goes after
        // the comma, as in Python's math.log(x, base).
        addCharToCommand("math.log(,)");
        moveSelection(-2);
    }
    public void onClickLn(View v)
    {
        // With one argument, Python's math.log gives the natural logarithm, so this key reuses
        // log.
        addCharToCommand("math.log()");
        moveSelection(-1);
    }

    private void addCharToCommand(String s)
    {
        // Inserts at the selection start without replacing a selected range; the cursor ends up
        // past the new text.
        int selection = commandInput.getSelectionStart();
        commandInput.getText().insert(selection,s);
    }
    private void deleteCharToCommand()
    {
        int selection = commandInput.getSelectionStart();
        Editable editable = commandInput.getText();
        // At position 0 there is nothing before the cursor, so nothing is deleted.
        if(selection-1>=0)
            editable.delete(selection-1,selection);
    }
    private void moveSelection(int addSelection)
    {
        int selection = commandInput.getSelectionStart();
        boolean flag = true;
        // Moves only if the target stays within 0..length inclusive. For example, at the end of
        // "math.log(,)", length 11, a move of -2 gives 9, between "(" and ",".
        flag &= (selection+addSelection>=0);
        flag &= (!(selection+addSelection>commandInput.getText().length()));
        if(flag)
            commandInput.setSelection(selection+addSelection);
    }
    /**
     * Sends the line to the interpreter and reads until the end marker on commandThread; only the
     * screen updates run on the UI thread.
     */
    private void pushCommand()
    {
        // Captured on the UI thread when the key is pressed, so the queued task sends the line as
        // it was then.
        final String command = commandInput.getText().toString();
        commandThread.execute(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // flush is needed because the BufferedWriter would otherwise hold this short
                    // line in its buffer.
                    out.write(command+"\n");
                    out.flush();
                    String readLine;

                    String output = "";
                    // Stays false when the command prints nothing, so no empty output line is
                    // added.
                    boolean outputStatus = false;
                    // The interpreter script marks the end of each command's output with this line
                    while(!(readLine = in.readLine()).equals("<%#@>END_ONE_LOOP</@#%>"))
                    {
                        output += readLine+"\n";
                        outputStatus = true;
                    }

                    // The newline before ">>> " is skipped only when the transcript is empty, as
                    // when the banner setting is 0.
                    if (commandData.equals("")) {
                        commandData += ">>> " + command;
                    }
                    else {
                        commandData += "\n>>> " + command;
                    }
                    if (outputStatus) {
                        // Drops the newline added after the last line, so "a\nb\n" becomes "a\nb".
                        output = output.substring(0, output.length() - 1);
                        commandData += "\n" + output;
                    }
                    // This task runs on the executor, so setting the screen text and clearing the
                    // input are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            commandScreen.setText(commandData);
                            commandInput.setText("");
                        }
                    });
                }
                catch (final Exception e)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this,e.toString(),Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses the same storage as the other activities: the value as decimal text in the private file
     * key + ".db".
     */
    public void create_db(String key,int value)
    {
        try {
            FileOutputStream outputStream = openFileOutput(key+".db",MODE_PRIVATE);
            outputStream.write((""+value).getBytes());
            outputStream.close();
        }catch (Exception e)
        {
            Toast.makeText(MainActivity.this,getString(R.string.getDataError),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * A file holding "1" returns 1. A missing file or non-numeric text has default_value written
     * back, and that value is returned.
     */
    public int get_db(String key,int default_value)
    {
        try
        {
            FileInputStream inputStream = openFileInput(key+".db");
            byte []getBytes = new byte[inputStream.available()];
            inputStream.read(getBytes);

            int value = Integer.valueOf(new String(getBytes));
            inputStream.close();
            return value;
        }catch (Exception e)
        {
            create_db(key,default_value);
        }
        return default_value;
    }
}

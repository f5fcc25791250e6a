package com.syvevan.summa.constants;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.syvevan.summa.R;

/**
 * A dialog on a transparent window with a spinning progress bar and a line of text.
 */
public class TransparentProgressDialogWithText extends Dialog
{
    public TransparentProgressDialogWithText(Context context, String text)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.transparent_progress_dialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ((TextView) findViewById(R.id.progress_textview)).setText(text);
    }
}

/*
 * Settings are gathered in the AlertDialog.Builder or in fields and applied only when show()
 * creates the dialog. After the dialog is shown, the caller's View listeners replace the button
 * handlers, which is why a tap does not close the dialog.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

// A confirm dialog with a title, a message and two buttons; the buttons run the given listeners
// and leave closing the dialog to them (dismiss).
public class MaterialDialog {
    private final AlertDialog.Builder mBuilder;
    /**
     * Null until show(), so dismiss() before that does nothing.
     */
    private AlertDialog mAlertDialog;
    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;
    private boolean mCanceledOnTouchOutside = true;
    private DialogInterface.OnDismissListener mOnDismissListener;

    public MaterialDialog(Context context) {
        mBuilder = new AlertDialog.Builder(context);
    }

    public MaterialDialog setTitle(int resId) {
        mBuilder.setTitle(resId);
        return this;
    }

    public MaterialDialog setMessage(int resId) {
        mBuilder.setMessage(resId);
        return this;
    }

    public MaterialDialog setPositiveButton(int resId, View.OnClickListener listener) {
        // The button is created with a null handler. If listener is also null, the button keeps
        // the dialog's default behaviour of closing it on a tap.
        mBuilder.setPositiveButton(resId, null);
        mPositiveListener = listener;
        return this;
    }

    public MaterialDialog setNegativeButton(int resId, View.OnClickListener listener) {
        mBuilder.setNegativeButton(resId, null);
        mNegativeListener = listener;
        return this;
    }

    public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
        return this;
    }

    public MaterialDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
        return this;
    }

    public void show() {
        // Creates a new AlertDialog from the builder's current state on every call.
        mAlertDialog = mBuilder.create();
        mAlertDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        mAlertDialog.setOnDismissListener(mOnDismissListener);
        mAlertDialog.show();
        // The buttons exist only once the dialog is shown, so the listeners are set after show().
        // Setting them replaces the handler that would otherwise dismiss the dialog.
        if (mPositiveListener != null) {
            mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(mPositiveListener);
        }
        if (mNegativeListener != null) {
            mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(mNegativeListener);
        }
    }

    public void dismiss() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }
}

/*
 * Builds Snackbars in three durations and colours them either with explicit text and background
 * colours or with one of four preset types. Preset colours are read from App resources when the
 * class loads, so App.getInstance() must already return a usable application at that point. The
 * factories return the Snackbar without showing it, so the caller calls show().
 */
package com.bradavan.mstirling.utils;

import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavan.smartshoe.App;
import com.bradavan.smartshoe.R;

public class SnackbarUtil {
    public final static int Info = 1; //普通提示（白字蓝底）
    public final static int Confirm = 2; //确认提示（白字绿底）
    public final static int Warning = 3; //警告提示（白字橙底）
    public final static int Alert = 4; //报警提示（白字红底）

    /**
     * Resolved once in static initialisers, so these values stay fixed for the life of the class.
     */
    public static int white = App.getInstance().getResources().getColor(R.color.white);
    public static int red = App.getInstance().getResources().getColor(R.color.red);
    public static int green = App.getInstance().getResources().getColor(R.color.green);
    public static int blue = App.getInstance().getResources().getColor(R.color.blue);
    public static int orange = App.getInstance().getResources().getColor(R.color.orange);

    public static Snackbar ShortSnackbar(View view, String message, int messageColor, int backgroundColor) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        setSnackbarColor(snackbar, messageColor, backgroundColor);
        return snackbar;
    }

    public static Snackbar LongSnackbar(View view, String message, int messageColor, int backgroundColor) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        setSnackbarColor(snackbar, messageColor, backgroundColor);
        return snackbar;
    }

    /**
     * setDuration replaces LENGTH_INDEFINITE with the given duration, so the bar stays indefinite
     * only if that value is LENGTH_INDEFINITE.
     */
    public static Snackbar IndefiniteSnackbar(View view, String message, int duration, int messageColor, int backgroundColor) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE).setDuration(duration);
        setSnackbarColor(snackbar, messageColor, backgroundColor);
        return snackbar;
    }

    public static Snackbar ShortSnackbar(View view, String message, int type) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        switchType(snackbar, type);
        return snackbar;
    }

    public static Snackbar LongSnackbar(View view, String message, int type) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        switchType(snackbar, type);
        return snackbar;
    }

    public static Snackbar IndefiniteSnackbar(View view, String message, int duration, int type) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE).setDuration(duration);
        switchType(snackbar, type);
        return snackbar;
    }

    /**
     * Text is always white; a type other than Info, Confirm, Warning or Alert matches no case and
     * leaves the default colours.
     */
    private static void switchType(Snackbar snackbar, int type) {
        switch (type) {
            case Info:
                setSnackbarColor(snackbar, white, blue);
                break;
            case Confirm:
                setSnackbarColor(snackbar, white, green);
                break;
            case Warning:
                setSnackbarColor(snackbar, white, orange);
                break;
            case Alert:
                setSnackbarColor(snackbar, white, red);
                break;

        }
    }

    /**
     * 给snackbar设置颜色
     */
    public static void setSnackbarColor(Snackbar snackbar, int backgroundColor) {
        // Changes only the background; the text keeps its default colour.
        View view = snackbar.getView();
        if (view != null) {
            view.setBackgroundColor(backgroundColor);
        }
    }


    /**
     * 给snackbar设置颜色
     */
    public static void setSnackbarColor(Snackbar snackbar, int messageColor, int backgroundColor) {
        // Note the argument order: message colour first, background second. The message text view
        // is looked up by the id snackbar_text inside the bar's view.
        View view = snackbar.getView();
        if (view != null) {
            view.setBackgroundColor(backgroundColor);
            ((TextView) view.findViewById(R.id.snackbar_text)).setTextColor(messageColor);
        }
    }


    /**
     * 向Snackbar中添加view
     */
    public static void SnackbarAddView(Snackbar snackbar, int layoutId, int index) {
        View snackbarView = snackbar.getView();
        // The cast assumes that the bar's view is a SnackbarLayout.
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbarView;
        // Inflated without a parent, so any layout parameters on the layout's root are dropped and
        // replaced by wrap-content parameters centred vertically.
        View add_view = LayoutInflater.from(snackbarView.getContext()).inflate(layoutId, null);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.CENTER_VERTICAL;
        // index is the child position, and -1 appends after the existing children, as
        // ViewGroup.addView does.
        snackbarLayout.addView(add_view, index, p);
    }
}

/*
 * Turns search-result strings into list rows and adds a chosen stock to the watch-list. Each item
 * is a comma-separated string. getView shows field 3 with field 1 in brackets and highlights the
 * first literal match of the activity's keyword. It then looks up field 0 in the local stock
 * database, and the answer sets the button image and whether its layout can be clicked. The click
 * listener reads the row's fields back through the view tags that getView sets, asks the server on
 * a worker thread, and on success records the stock locally and locks the button.
 */
package com.stock.ui.search;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.QL.QLRYHAndroid.R;
import com.QL.QLRYHAndroid.activity.basic.ResourceListAdapter;
import com.QL.QLRYHAndroid.util.ContextHolder;
import com.stock.api.StockApi;
import com.stock.data.MyStock;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Lists search results; each row shows "name  ( code )" and a button to add the stock to the watch-list.
public class SearchResultAdapter extends ResourceListAdapter
{
    /**
     * Caches one row's views in the row's tag, so a recycled row skips the name lookups of
     * bindViews.
     */
    class ViewHolder
    {
        TextView stockView;
        ImageView addButton;
        RelativeLayout buttonLayout;
    }

    /**
     * Created on first need and then reused by every click; only its text changes for each result.
     */
    private Toast toast;
    /**
     * Set from ContextHolder either in getView or on a click; showDialogListener depends on one of
     * these having run first.
     */
    private LocalSearchActivity activity;
    public SearchResultAdapter(Context context, List<?> items, ListView listView, boolean isAddStar)
    {
        super(context, items, listView);
        this.context3 = context;
    }

    @Override
    public String getResourceName()
    {
        // Base name that getView turns into the row layout id through getResourcePrefix and
        // findResourceId.
        return "searchitem_layout";
    }

    /**
     * Attached to each row's button layout. The clicked view's tag is that row's ImageView, and
     * the ImageView's tag is the row's split fields, so field 0 is the inner code.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            try
            {
            activity = (LocalSearchActivity) ContextHolder.getActivity();
            String[] stocks = (String[])((ImageView)(v.getTag())).getTag();
            String[] str = stocks;
            String mark = stocks[0];
            String stock = str[0];

            if(stock != null)
            {
                MyStock st = new MyStock();
                // Field 0 must be numeric text. Otherwise parseInt throws, the catch below takes
                // it, and nothing is added.
                st.setInnerCode(Integer.parseInt(stock));
                if (toast == null)
                {
                    toast = Toast.makeText(context3, "", Toast.LENGTH_SHORT);
                }
                // The local database is written only after the server reports success, so
                // getView's findStock agrees with the server. The server is asked off the UI
                // thread, and its answer is shown back on it.
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        // Runs on the worker thread with the user's token from the activity's app,
                        // and the returned boolean picks which branch runs on the UI thread.
                        final boolean added = StockApi.addWatchlist(activity.app.userInfo.getTokenValue(), Integer.parseInt(stock));
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (added)
                                {
                                    activity.app.stockDb.addStock(st);
                                    toast.setText("添加自选股成功");
                                    toast.show();
                                    ((ImageView) (v.getTag())).setBackgroundResource(R.drawable.addsuccess);
                                    v.setEnabled(false);
                                }
                                else
                                {
                                    toast.setText("添加自选股失败");
                                    toast.show();
                                }
                            }
                        });
                    }
                }.start();
            }
        }
            catch (Exception e)
            {
                // Reached for a non-numeric field 0 or a missing activity; the failure may come
                // before the toast was built, so it is created here as well.
                if (toast == null)
                {
                    toast = Toast.makeText(context3, "", Toast.LENGTH_SHORT);
                }
                toast.setText("添加自选股失败");
                toast.show();
            }}
    };

    /**
     * Shows dialog 0 of the activity; activity stays null until getView or a click has set it.
     */
    public android.content.DialogInterface.OnClickListener showDialogListener = new android.content.DialogInterface.OnClickListener()
    {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            activity.showDialog(0);
        }

    };

    /**
     * Closes whichever dialog this listener is attached to.
     */
    public android.content.DialogInterface.OnClickListener dismissListener = new android.content.DialogInterface.OnClickListener()
    {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
        }

    };

    /**
     * Context passed to the constructor; it is used only to create the toast.
     */
    private Context context3;


    @Override
    public View getView(int position, View convert, ViewGroup parent)
    {
        View view = convert;
        ViewHolder holder = null;
        try
        {
            // The layout id is looked up on every call, even when a recycled row is reused.
            int id = findResourceId("layout", getResourcePrefix(getResourceName()));
            if(convert!= null)
            {
                // A recycled row already carries the ViewHolder stored when it was inflated.
                holder = (ViewHolder) convert.getTag();
            }
            else
            {
                view = inflater.inflate(id, null);
                viewMap = bindViews(view);
                holder = new ViewHolder();
                holder.stockView = (TextView) viewMap.get("search_stockView");
                holder.addButton = (ImageView) viewMap.get("search_btn");
                holder.buttonLayout = (RelativeLayout) viewMap.get("search_btnLayout");
                view.setTag(holder);
            }
            // Field 0 is the numeric inner code, field 1 the code and field 3 the name; field 2 is
            // not shown. For "1001,600000,x,Alpha" the text is "Alpha  ( 600000 )". Fewer than
            // four fields throws, and the catch leaves the row unbound.
            String[] strs = ((String) items.get(position)).split(",");
            String stock = strs[3] + "  "+ "( " +strs[1] + " )";
            if(activity == null)
            {
                activity = (LocalSearchActivity) ContextHolder.getActivity();
            }

            // highlight the searched keyword inside the stock string
            SpannableStringBuilder style = new SpannableStringBuilder(stock);
            ColorStateList highlightColors = activity.getResources().getColorStateList(R.color.color_drgable_listview_red);
            BackgroundColorSpan bcs = new BackgroundColorSpan(highlightColors.getDefaultColor());
            ForegroundColorSpan fgs = new ForegroundColorSpan(Color.WHITE);
            // Pattern.quote makes the keyword match literally, so characters such as '.' or '*'
            // are not read as regex syntax.
            Pattern pattern = Pattern.compile(Pattern.quote(activity.keyword));
            Matcher matcher = pattern.matcher(stock);

            // Only the first match is coloured. The empty-keyword check is needed because an empty
            // pattern matches with zero length at index 0. For keyword "600" in "Alpha  ( 600000
            // )" both spans run from 9 to 12.
            if(matcher.find() && !activity.keyword.equals(""))
            {

                style.setSpan(bcs,matcher.start(),matcher.end(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(fgs,matcher.start(),matcher.end(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.stockView.setText(style);
            // search database to decide whether the stock is already added to watch-list
            MyStock st = activity.app.stockDb.findStock(Integer.parseInt(strs[0]));

            // user can add stock to watch-list
            if(st == null)
            {
                holder.addButton.setBackgroundResource(R.drawable.button_zixuan);
                holder.buttonLayout.setEnabled(true);
            }

            // user cannot add a second time
            else
            {
                holder.addButton.setBackgroundResource(R.drawable.addsuccess);
                holder.buttonLayout.setEnabled(false);
            }
            // Both tags are rewritten on every bind, so a click on a recycled row reads this row's
            // fields and not those of the row it showed before.
            holder.addButton.setTag(strs);
            holder.addButton.setVisibility(View.VISIBLE);
            holder.buttonLayout.setVisibility(View.VISIBLE);
            holder.buttonLayout.setTag(holder.addButton);
            holder.buttonLayout.setOnClickListener(addClickListener);
        }
        catch (Exception e)
        {

        }
        // Any exception above is swallowed, so the row is returned only as far as it was bound. If
        // the failure came before inflation, this is the recycled view, or null.
        return view;
    }
}

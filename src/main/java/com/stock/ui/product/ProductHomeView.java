/*
 * Builds the product home screen as a plain view holder, not an Activity, around one inflated
 * layout with four top slots, eight adviser slots, a product list and a financial list. The
 * constructor inflates and binds the views, reads the token and device id, attaches the adapters
 * and click listeners, and then starts LoadTask when it has no data yet. LoadTask calls
 * ServerApi.fetchProducts, and the result listener posts a Message to a Handler. On the Handler's
 * thread, the product fields are replaced and the slots and lists are redrawn. The adapters and
 * click handlers read those same fields, so they must change only there. Clicks build Intents that
 * open InfoWebViewActivity, SalesDepartmentMap or AllProduct.
 */
package com.stock.ui.product;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;
import com.stock.data.ProductBean;
import com.stock.ui.view.AccountErrorHandler;
import com.stock.ui.zixun.InfoWebViewActivity;
import com.stock.utils.CommonUtils;
import com.stock.utils.DeviceIdHelper;
import com.syvania.util.TextUtil;
import com.syvania.engine.render.imageview.SmartImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single click listener for the see-all row and the twelve slot layouts. onClick tells
 * them apart by view id.
 */
@SuppressWarnings({ "ResultOfObjectAllocationIgnored", "ReturnOfCollectionOrArrayField",
                "MethodWithMoreThanThreeNegations", "MethodWithMultipleReturnPoints" })
public class ProductHomeView implements View.OnClickListener {

    // Must be an Activity. hideLoading casts it to Activity, and it is used as the dialog's
    // context and to start every detail screen.
    private Context context;

    // Inflated once in inflateView. getRootView hands it to the caller, who attaches it to the
    // window.
    View          rootView;

    // Names for top slots one to three, filled from topProducts indexes 0 to 2. The fourth is
    // declared below.
    private TextView      topName1;
    private TextView      topName2;
    private TextView      topName3;

    private TextView      topName4;

    // Name views for adviser slots one to three. Together with the four below and adviserName8,
    // they cover adviserProducts indexes 0 to 7.
    private TextView      adviserName1;
    private TextView      adviserName2;
    private TextView      adviserName3;

    private TextView      adviserName4;
    private TextView      adviserName5;
    private TextView      adviserName6;
    private TextView      adviserName7;

    // Price views for top slots one to three. The fourth, topPrice4, is declared further down.
    private TextView      topPrice1;
    private TextView      topPrice2;
    private TextView      topPrice3;

    // Clickable containers of the four top slots. onClick maps their ids linear1 to linear4 onto
    // topProducts indexes 0 to 3.
    private LinearLayout  topLayout1;
    private LinearLayout  topLayout2;
    private LinearLayout  topLayout3;
    private LinearLayout  topLayout4;

    // Clickable containers of adviser slots one to three. With the ones below, they map ids
    // investment_adviser_linear1 to 8 onto indexes 0 to 7.
    private LinearLayout  adviserLayout1;
    private LinearLayout  adviserLayout2;
    private LinearLayout  adviserLayout3;

    private LinearLayout  adviserLayout4;
    private LinearLayout  adviserLayout5;
    private LinearLayout  adviserLayout6;
    private LinearLayout  adviserLayout7;



    // Backing list of ProductAdapter and of the product list click handler. It is replaced whole
    // by the handlers. Whoever replaces it must then call productAdapter.notifyDataSetChanged, or
    // the list keeps its old row count.
    public List<ProductBean> products;

    // Declared as ArrayList so that onClick can pass it to AllProduct as a Serializable extra.
    // Slot i of the top row shows element i.
    public ArrayList<ProductBean> topProducts;

    // Created in inflateView and reused by both adapters when they inflate row layouts.
    private LayoutInflater inflater;

    // Shown by LoadTask before the fetch and hidden by whichever handler receives the result.
    private ProgressDialog loadingDialog;

    // Shared ServerApi instance, taken in initData and used by LoadTask.doInBackground.
    private ServerApi      dataManager;
    // Image views for the four top slots. Each gets either the product's PImage url or the
    // tuijian_icon placeholder.
    private SmartImageView topImage1;
    private SmartImageView topImage2;

    private SmartImageView topImage3;

    private SmartImageView topImage4;

    // Image view for adviser slot one. The seven fields that follow, including adviserImage8,
    // complete the eight adviser images.
    private SmartImageView adviserImage1;

    private SmartImageView adviserImage2;

    private SmartImageView adviserImage3;

    private SmartImageView adviserImage4;

    private SmartImageView adviserImage5;

    private SmartImageView adviserImage6;

    private SmartImageView adviserImage7;

    // Read once in initData. A token change after construction is not seen by later loads.
    private String         token             = "";

    // Set from the second element of the combined result or by adviserHandler. showAdviserProducts
    // and the adviser cases of onClick read it.
    private List<ProductBean> adviserProducts;

    // Invalidated after list data changes so the enclosing scroll area redraws.
    private ScrollView        scrollView        = null;

    // Container of the financial list. financialHandler shows it only while financialProducts
    // holds at least one item.
    private LinearLayout      financialLayout   = null;

    private ListView          financialListView = null;

    // Eighth adviser image. It is bound and filled the same way as the first seven.
    private SmartImageView adviserImage8 = null;

    private TextView          adviserName8      = null;

    // Price view of the fourth top slot, set from topProducts index 3.
    private TextView topPrice4 = null;

    private LinearLayout adviserLayout8 = null;

    // Both adapters are created in bindViews and attached in initData. Their getCount returns 0
    // until data arrives.
    private ProductAdapter productAdapter;

    private FinancialAdapter financialAdapter;

    // The see-all row. Clicking it opens AllProduct with topProducts.
    private RelativeLayout seeAllLayout      = null;

    private ListView       productListView   = null;

    // Device id from DeviceIdHelper, computed once in initData and sent with every fetch.
    private String         clientId = "";

    // Backing list of FinancialAdapter and of the financial click handler. financialHandler is the
    // only code here that sets it.
    private List<ProductBean> financialProducts;

    // The call order matters. app must be set before initData reads the token. inflateView must
    // create rootView before bindViews searches it. bindViews must create the adapters and lists
    // before initData attaches them. The Handler fields are field initializers, so they already
    // exist when the body runs, bound to this thread's Looper.
    public ProductHomeView(Context context) {

        this.context = context;
        // The cast needs the application object to be a QLRYHAndroidApp, or construction fails
        // with ClassCastException.
        app = (QLRYHAndroidApp) context.getApplicationContext();

        inflateView();
        bindViews(rootView);
        initData();
        bindListeners();

        // topProducts is still null on a new instance. This call therefore only puts the
        // placeholder on the four top images. The name step then throws at its first get, and the
        // method's catch absorbs it.
        showTopProducts();
        // Loads when either list is missing or empty. On a freshly built instance both are null,
        // so the constructor starts a fetch.
        if (topProducts == null||products==null || topProducts.size() == 0 || products.size() == 0) {
            loadData();
        }
    }

    // Returns the inflated layout. The caller owns attaching it. Repeated calls return the same
    // view.
    public View getRootView() {
        return rootView;
    }

    // Inflating with a null parent drops the layout's own root parameters. The next step sets
    // FILL_PARENT width and height so the view fills a LinearLayout parent.
    private void inflateView() {
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.product, null);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT));
    }

    // Application object. initData reads the user token through its userInfo.
    QLRYHAndroidApp app;

    // Looks up every view by id in the product layout. A view of a different type throws
    // ClassCastException here. A missing id leaves a null field that fails later in bindListeners
    // or when the slot is filled.
    private void bindViews(View root) {
        seeAllLayout = (RelativeLayout)root.findViewById(R.id.seeall);
        topImage1 = (SmartImageView) root.findViewById(R.id.p1);
        topImage2 = (SmartImageView) root.findViewById(R.id.p2);
        topImage3 = (SmartImageView) root.findViewById(R.id.p3);
        topImage4 = (SmartImageView) root.findViewById(R.id.p4);

        adviserImage1 = (SmartImageView) root
                        .findViewById(R.id.investment_adviser_p1);
        adviserImage2 = (SmartImageView) root
                        .findViewById(R.id.investment_adviser_p2);
        adviserImage3 = (SmartImageView) root
                        .findViewById(R.id.investment_adviser_p3);
        adviserImage4 = (SmartImageView) root
                        .findViewById(R.id.investment_adviser_p4);
        adviserImage5 = (SmartImageView) root
                        .findViewById(R.id.investment_adviser_p5);
        adviserImage6 = (SmartImageView) root
                        .findViewById(R.id.investment_adviser_p6);
        adviserImage7 = (SmartImageView) root
                        .findViewById(R.id.investment_adviser_p7);
        adviserImage8 = (SmartImageView) root.findViewById(R.id.investment_adviser_p8);

        topName1 = (TextView) root.findViewById(R.id.t1);
        topName2 = (TextView) root.findViewById(R.id.t2);
        topName3 = (TextView) root.findViewById(R.id.t3);
        topName4 = (TextView) root.findViewById(R.id.t4);

        adviserName1 = (TextView) root.findViewById(R.id.investment_adviser_t1);
        adviserName2 = (TextView) root.findViewById(R.id.investment_adviser_t2);
        adviserName3 = (TextView) root.findViewById(R.id.investment_adviser_t3);
        adviserName4 = (TextView) root.findViewById(R.id.investment_adviser_t4);
        adviserName5 = (TextView) root.findViewById(R.id.investment_adviser_t5);
        adviserName6 = (TextView) root.findViewById(R.id.investment_adviser_t6);
        adviserName7 = (TextView) root.findViewById(R.id.investment_adviser_t7);
        adviserName8 = (TextView) root.findViewById(R.id.investment_adviser_t8);

        topPrice1 = (TextView) root.findViewById(R.id.t1_price);
        topPrice2 = (TextView) root.findViewById(R.id.t2_price);
        topPrice3 = (TextView) root.findViewById(R.id.t3_price);
        topPrice4 = (TextView) root.findViewById(R.id.t4_price);



        topLayout1 = (LinearLayout) root.findViewById(R.id.linear1);
        topLayout2 = (LinearLayout) root.findViewById(R.id.linear2);
        topLayout3 = (LinearLayout) root.findViewById(R.id.linear3);
        topLayout4 = (LinearLayout) root.findViewById(R.id.linear4);

        adviserLayout1 = (LinearLayout) root
                        .findViewById(R.id.investment_adviser_linear1);
        adviserLayout2 = (LinearLayout) root
                        .findViewById(R.id.investment_adviser_linear2);
        adviserLayout3 = (LinearLayout) root
                        .findViewById(R.id.investment_adviser_linear3);
        adviserLayout4 = (LinearLayout) root
                        .findViewById(R.id.investment_adviser_linear4);
        adviserLayout5 = (LinearLayout) root
                        .findViewById(R.id.investment_adviser_linear5);
        adviserLayout6 = (LinearLayout) root
                        .findViewById(R.id.investment_adviser_linear6);
        adviserLayout7 = (LinearLayout) root
                        .findViewById(R.id.investment_adviser_linear7);
        adviserLayout8 = (LinearLayout) root.findViewById(R.id.investment_adviser_linear8);


        // The adapters are created here, before initData attaches them to their lists.
        productAdapter = new ProductAdapter();
        financialAdapter=new FinancialAdapter();

        // Product list attached to productAdapter. Its item clicks are handled in bindListeners.
        productListView = (ListView) root.findViewById(R.id.order_listview);
        // Scroll container holding both lists. The handlers invalidate it after data changes.
        scrollView = (ScrollView) root.findViewById(R.id.pro_scrollview);

        //理财产品
        financialLayout = (LinearLayout) root.findViewById(R.id.financialLayout);
        // Financial list attached to financialAdapter. It sits inside financialLayout, whose
        // visibility financialHandler controls.
        financialListView = (ListView) root.findViewById(R.id.financial_listview);
    }

    // Also attaches the adapters, so it must run after bindViews.
    private void initData() {
        // Token and client id are captured once per instance and reused by every LoadTask.
        token = app.userInfo.getTokenValue();
        dataManager = ServerApi.getInstance();
        loadingDialog = new ProgressDialog(context);
        // Touching outside the dialog does not dismiss it. It stays up until a handler calls
        // hideLoading.
        loadingDialog.setCanceledOnTouchOutside(false);

        loadingDialog.setMessage("加载中，请稍候...");

        // The device id is computed once and sent as clientId with every fetch.
        clientId = new DeviceIdHelper(context).getDeviceId();
        // Attaching the adapters before any data is safe, because both getCount methods return 0
        // on a null list.
        productListView.setAdapter(productAdapter);

         financialListView.setAdapter(financialAdapter);

    }

    // Registers this object for the see-all row and all twelve slots, then adds the two list item
    // listeners.
    private void bindListeners() {
        seeAllLayout.setOnClickListener(this);

        topLayout1.setOnClickListener(this);
        topLayout2.setOnClickListener(this);
        topLayout3.setOnClickListener(this);
        topLayout4.setOnClickListener(this);

        adviserLayout1.setOnClickListener(this);
        adviserLayout2.setOnClickListener(this);
        adviserLayout3.setOnClickListener(this);
        adviserLayout4.setOnClickListener(this);
        adviserLayout5.setOnClickListener(this);
        adviserLayout6.setOnClickListener(this);
        adviserLayout7.setOnClickListener(this);
        adviserLayout8.setOnClickListener(this);

        // Opens a row of the product list. Position indexes products directly, because
        // ProductAdapter builds its rows from that same list.
        productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                // Ignores clicks while there is no list or the row's item is null.
                if (products == null || products.get(position) == null) {
                    return;
                }
                Intent intent = new Intent();
                int listIndex = position;
                // An empty PLink opens SalesDepartmentMap with no extras instead of a web page.
                // PLink must be non-null for this comparison.
                if(products.get(listIndex).PLink.equals("")){
                    intent.setClass(context, SalesDepartmentMap.class);
                }else{
                    intent.putExtra("url", products.get(listIndex).PLink);
                    intent.putExtra("title", products.get(listIndex).FName);
                    intent.putExtra("productcode", products.get(listIndex).PCODE);
                    System.out.println("productcode--xxx === "+products.get(listIndex).PCODE);
                    // A non-null FName containing either of the two keywords also sends isInfo
                    // true and from "home". openProduct applies the same test to its title.
                    if(products.get(listIndex).FName != null && (products.get(listIndex).FName.contains("丰利")
                                    || products.get(listIndex).FName.contains("稳健"))) {
                        intent.putExtra("isInfo", true);
                        intent.putExtra("from", "home");
                    }
                    // The bean travels as a Serializable inside a nested Bundle under "product",
                    // next to url, title, productcode and isProductTool.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("product", products.get(listIndex));
                    intent.putExtra("product", bundle);
                    intent.putExtra("isProductTool", true);

                    intent.setClass(context, InfoWebViewActivity.class);
                }
                // No FLAG_ACTIVITY_NEW_TASK is set. Starting the screen therefore relies on the
                // context being an Activity.
                context.startActivity(intent);
            }
        });



        //理财产品
        financialListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // A financial row opens InfoWebViewActivity only when its PLink is non-empty.
            // Otherwise the click does nothing. It sends PNAME as the title and no productcode or
            // product bundle.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (financialProducts == null || financialProducts.get(position) == null) {
                    return;
                }
                Intent intent = new Intent();
                int listIndex = position;
                if(!financialProducts.get(listIndex).PLink.equals("")){
                    intent.putExtra("url", financialProducts.get(listIndex).PLink);
                    intent.putExtra("title", financialProducts.get(listIndex).PNAME);
                    intent.putExtra("isProductTool", true);
                    intent.setClass(context, InfoWebViewActivity.class);
                    context.startActivity(intent);
                }
            }
        });

    }

    // Each call starts a new LoadTask, shows the dialog and fetches all data again. Overlapping
    // calls are not merged.
    public void loadData() {
        new LoadTask().execute();
    }

    // Fills exactly four top slots from topProducts indexes 0 to 3. A non-empty PImage loads that
    // url with tuijian_icon as placeholder. A null item or empty image gets the placeholder alone.
    // Everything is in one try, so a shorter list stops the method early. For example, with two
    // items, slots 0 and 1 get images, get(2) throws at i equals 2, the catch prints it, and slots
    // 2 and 3 and all names and prices keep their previous content.
    private void showTopProducts() {
        try {
            for (int i = 0; i < 4; i++) {
                // A null list or null item, and a null or empty image url, all fall to the
                // placeholder branch below.
                if (topProducts != null && topProducts.get(i) != null &&
                              topProducts.get(i).PImage != null &&
                              !"".equals(topProducts.get(i).PImage)) {
                    // Both inner branches load the same url with the same placeholder. Only the
                    // second one also forces the image visible.
                    if (i == 0) {
                        if(TextUtil.isEmpty(topProducts.get(i).PImage)){
                            topImage1.setImageUrl(topProducts.get(i).PImage,
                                            R.drawable.tuijian_icon);
                        }else{
                            topImage1.setVisibility(View.VISIBLE);
                            topImage1.setImageUrl(topProducts.get(i).PImage,
                                            R.drawable.tuijian_icon);

                        }
                    }
                    if (i == 1) {
                        if(TextUtil.isEmpty(topProducts.get(i).PImage)){
                            topImage2.setImageUrl(topProducts.get(i).PImage,
                                            R.drawable.tuijian_icon);
                        }else{
                            topImage2.setVisibility(View.VISIBLE);
                            topImage2.setImageUrl(topProducts.get(i).PImage,
                                            R.drawable.tuijian_icon);

                        }

                    }

                    if (i == 2) {
                        if(TextUtil.isEmpty(topProducts.get(i).PImage)){
                            topImage3.setImageUrl(topProducts.get(i).PImage,
                                            R.drawable.tuijian_icon);
                        }else{
                            topImage3.setVisibility(View.VISIBLE);

                            topImage3.setImageUrl(topProducts.get(i).PImage,
                                            R.drawable.tuijian_icon);
                        }
                    }

                    if (i == 3) {
                        if(TextUtil.isEmpty(topProducts.get(i).PImage)){
                            topImage4.setImageUrl(topProducts.get(i).PImage,
                                            R.drawable.tuijian_icon);
                        }else{
                            topImage4.setVisibility(View.VISIBLE);

                            topImage4.setImageUrl(topProducts.get(i).PImage,
                                            R.drawable.tuijian_icon);
                        }
                    }
                } else {
                    if (i == 0) {
                        topImage1.setImageResource(R.drawable.tuijian_icon);
                    }
                    if (i == 1) {
                        topImage2.setImageResource(R.drawable.tuijian_icon);
                    }

                    if (i == 2) {
                        topImage3.setImageResource(R.drawable.tuijian_icon);
                    }

                    if (i == 3) {
                        topImage4.setImageResource(R.drawable.tuijian_icon);
                    }
                }

            }
            // Names and prices are written only after all four images succeed. Any failure above
            // skips all eight texts.
            topName1.setText(topProducts.get(0).PNAME);
            topName2.setText(topProducts.get(1).PNAME);
            topName3.setText(topProducts.get(2).PNAME);
            topName4.setText(topProducts.get(3).PNAME);

            // The price is shown after a yuan sign by string concatenation, so whatever Price
            // holds is rendered through its string form.
            topPrice1.setText("￥" + topProducts.get(0).Price);
            topPrice2.setText("￥" + topProducts.get(1).Price);
            topPrice3.setText("￥" + topProducts.get(2).Price);
            topPrice4.setText("￥" + topProducts.get(3).Price);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Fills the eight adviser slots from adviserProducts in index order. Items past index 7 match
    // no slot and are skipped. A null list throws at size(), which the catch absorbs. For example,
    // with five items, images 0 to 4 are set. Then the names for indexes 0 to 4 are set, get(5)
    // throws, and names six to eight keep their old text.
    private void showAdviserProducts() {
        try {
            for (int i = 0; i < adviserProducts.size(); i++) {
                // Same image rule as the top slots: a non-empty url is loaded with the
                // tuijian_icon placeholder, anything else shows the placeholder alone.
                if (adviserProducts != null && adviserProducts.get(i) != null &&
                              adviserProducts.get(i).PImage != null &&
                              !"".equals(adviserProducts.get(i).PImage)) {
                    if (i == 0) {
                        if(TextUtil.isEmpty(adviserProducts.get(i).PImage)){
                            adviserImage1.setImageUrl(adviserProducts.get(i).PImage,
                                            R.drawable.tuijian_icon);
                        }else{
                            adviserImage1.setVisibility(View.VISIBLE);
                            adviserImage1.setImageUrl(adviserProducts.get(i).PImage,
                                            R.drawable.tuijian_icon);
                        }
                    }
                    if (i == 1) {
                        if(TextUtil.isEmpty(adviserProducts.get(i).PImage)){
                            adviserImage2.setImageUrl(adviserProducts.get(i).PImage,
                                            R.drawable.tuijian_icon);
                        }else{
                            adviserImage2.setVisibility(View.VISIBLE);

                            adviserImage2.setImageUrl(adviserProducts.get(i).PImage,
                                            R.drawable.tuijian_icon);
                        }
                    }

                    if (i == 2) {
                        if(TextUtil.isEmpty(adviserProducts.get(i).PImage)){
                            adviserImage3.setImageUrl(adviserProducts.get(i).PImage,
                                            R.drawable.tuijian_icon);
                        }else{
                            adviserImage3.setVisibility(View.VISIBLE);

                            adviserImage3.setImageUrl(adviserProducts.get(i).PImage,
                                            R.drawable.tuijian_icon);
                        }

                    }

                    if (i == 3) {
                        if(TextUtil.isEmpty(adviserProducts.get(i).PImage)){
                            adviserImage4.setImageUrl(adviserProducts.get(i).PImage,
                                            R.drawable.tuijian_icon);
                        }else{
                            adviserImage4.setVisibility(View.VISIBLE);

                            adviserImage4.setImageUrl(adviserProducts.get(i).PImage,
                                            R.drawable.tuijian_icon);
                        }

                    }

                    if (i == 4) {
                        if(TextUtil.isEmpty(adviserProducts.get(i).PImage)){
                            adviserImage5.setImageUrl(adviserProducts.get(i).PImage,
                                            R.drawable.tuijian_icon);
                        }else{
                            adviserImage5.setVisibility(View.VISIBLE);

                            adviserImage5.setImageUrl(adviserProducts.get(i).PImage,
                                            R.drawable.tuijian_icon);
                        }

                    }

                    if (i == 5) {
                        if(TextUtil.isEmpty(adviserProducts.get(i).PImage)){
                            adviserImage6.setImageUrl(adviserProducts.get(i).PImage,
                                            R.drawable.tuijian_icon);
                        }else{
                            adviserImage6.setVisibility(View.VISIBLE);

                            adviserImage6.setImageUrl(adviserProducts.get(i).PImage,
                                            R.drawable.tuijian_icon);
                        }

                    }

                    if (i == 6) {
                        if(TextUtil.isEmpty(adviserProducts.get(i).PImage)){
                            adviserImage7.setImageUrl(adviserProducts.get(i).PImage,
                                            R.drawable.tuijian_icon);
                        }else{
                            adviserImage7.setVisibility(View.VISIBLE);

                            adviserImage7.setImageUrl(adviserProducts.get(i).PImage,
                                            R.drawable.tuijian_icon);
                        }

                    }
                    if (i == 7) {
                        if(TextUtil.isEmpty(adviserProducts.get(i).PImage)){
                            adviserImage8.setImageUrl(adviserProducts.get(i).PImage,
                                            R.drawable.tuijian_icon);
                        }else{
                            adviserImage8.setVisibility(View.VISIBLE);

                            adviserImage8.setImageUrl(adviserProducts.get(i).PImage,
                                            R.drawable.tuijian_icon);
                        }

                    }

                } else {
                    if (i == 0) {
                        adviserImage1.setImageResource(R.drawable.tuijian_icon);
                    }
                    if (i == 1) {
                        adviserImage2.setImageResource(R.drawable.tuijian_icon);
                    }

                    if (i == 2) {
                        adviserImage3.setImageResource(R.drawable.tuijian_icon);
                    }

                    if (i == 3) {
                        adviserImage4.setImageResource(R.drawable.tuijian_icon);
                    }

                    if (i == 4) {
                        adviserImage5.setImageResource(R.drawable.tuijian_icon);
                    }

                    if (i == 5) {
                        adviserImage6.setImageResource(R.drawable.tuijian_icon);
                    }

                    if (i == 6) {
                        adviserImage7.setImageResource(R.drawable.tuijian_icon);
                    }
                    if (i == 7) {
                        adviserImage8.setImageResource(R.drawable.tuijian_icon);
                    }
                }
            }
            // Names are set in order after the image loop. The first missing index ends the method
            // through the catch, leaving later names unchanged.
            adviserName1.setText(adviserProducts.get(0).PNAME);
            adviserName2.setText(adviserProducts.get(1).PNAME);
            adviserName3.setText(adviserProducts.get(2).PNAME);
            adviserName4.setText(adviserProducts.get(3).PNAME);
            adviserName5.setText(adviserProducts.get(4).PNAME);
            adviserName6.setText(adviserProducts.get(5).PNAME);
            adviserName7.setText(adviserProducts.get(6).PNAME);
            adviserName8.setText(adviserProducts.get(7).PNAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The isShowing check keeps repeated loads from calling show on a dialog that is already up.
    private void showLoading() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    // Dismisses only while the dialog is showing and the Activity is not finishing. The cast
    // requires the context to be an Activity.
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing() &&
                        !((Activity) context).isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    // Receives the combined fetch result, possibly on the background thread of LoadTask. It packs
    // the three results in a fixed order: top at 0, adviser at 1, products at 2. combinedHandler
    // reads them back by those indexes. The byte type becomes Message.what.
    private ResultListener combinedListener = new ResultListener() {
        @Override
        public void resultListener(byte type, Object topData, Object adviserData,
                                   Object productData) {
            List productList = new ArrayList();
            productList.add(topData);
            productList.add(adviserData);
            productList.add(productData);

            Message msg = new Message();
            msg.what = type;
            msg.obj = productList;
            // Sending through the Handler moves view updates onto the Handler's thread, since
            // views must not be touched from the fetch thread.
            combinedHandler.sendMessage(msg);
        }
    };

    // Forwards a product-only result to productHandler. totalpage is not passed on.
    private ResultListener productListener = new ResultListener() {
        @Override
        public void resultListener(byte type, int totalpage,Object obj) {
            Message msg = new Message();
            msg.what = type;
            msg.obj = obj;
            productHandler.sendMessage(msg);
        }
    };

    // Forwards an adviser-only result to adviserHandler, carrying the result type in what.
    private ResultListener adviserListener = new ResultListener() {
        @Override
        public void resultListener(byte type, Object obj) {
            Message msg = new Message();
            msg.what = type;

            msg.obj = obj;
            adviserHandler.sendMessage(msg);
        }
    };

    // Handles the combined fetch. It hides the dialog first for every outcome. Code 0 stores and
    // shows all three lists. Code 1 is a request failure, code 10 means no data, code 111 is an
    // account error and code 112 is a timeout. Each of these shows a toast or runs
    // AccountErrorHandler. Any other code only hides the dialog.
    @SuppressWarnings("unchecked")
    Handler                    combinedHandler       = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            hideLoading();

            switch (msg.what) {
                case 0:
                    System.out.println("xxxxxxxxxxxxxxxxxxxx");

                    // The list comes from combinedListener, so its indexes are fixed: 0 top, 1
                    // adviser, 2 products.
                    List productList = (List) msg.obj;

                    // These are unchecked casts. A wrong element type surfaces later as a
                    // ClassCastException where an element is read as ProductBean.
                    topProducts = (ArrayList<ProductBean>) productList.get(0);

                    showTopProducts();



                    products = (List<ProductBean>)productList.get(2);


                    // The adapter reads the products field, so it must be notified after the field
                    // is swapped. Otherwise getCount and getView disagree with the list.
                    productAdapter.notifyDataSetChanged();

                    // Forces a redraw of the scroll area and the list after their contents change.
                    scrollView.invalidate();
                    productListView.invalidate();


                    // Adviser slots are filled last. showAdviserProducts absorbs a null or short
                    // list through its catch.
                    adviserProducts = (List<ProductBean>) productList.get(1);
                    if (adviserProducts != null && !adviserProducts.isEmpty())
                        System.out.println("hahahahahahahahaha ==== "+adviserProducts.get(0).PNAME);
                    showAdviserProducts();

                    break;
                case 1:
                    // 请求失败
                    CommonUtils.showToast(context, "请求数据失败");
                    break;
                case 10:
                    // 无数据
                    CommonUtils.showToast(context, "暂无数据");
                    break;
                case 111:
                    // 账号错误
                    new AccountErrorHandler(context);
                    break;
                case 112:
                    // 请求超时
                    CommonUtils.showToast(
                                    context,
                                    context.getResources().getString(
                                                    R.string.time_out));
                    break;
                default:
                    break;
            }
        }
    };

    // Handles product-only results from productListener. On success it replaces products and
    // refreshes the list. Codes 1, 10 and 112 toast, and any other code only hides the dialog.
    Handler productHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            hideLoading();

            switch (msg.what) {
                case 0:

                    // The adapter must be notified after this swap so its row count matches the
                    // new list.
                    products = (List<ProductBean>)msg.obj;

                    productAdapter.notifyDataSetChanged();

                    scrollView.invalidate();
                    productListView.invalidate();
                    break;
                case 1:
                    // 请求失败
                    CommonUtils.showToast(context, "请求数据失败");
                    break;
                case 10:
                    // 无数据
                    CommonUtils.showToast(context, "暂无数据");
                    break;
                case 112:
                    // 请求超时
                    CommonUtils.showToast(
                                    context,
                                    context.getResources().getString(
                                                    R.string.time_out));
                    break;
                default:
                    break;
            }
        }
    };

    // Handles adviser-only results. Success replaces adviserProducts and redraws the eight slots.
    // Codes 10 and 112 toast. Every other code, including 1, only hides the dialog.
    @SuppressWarnings("unchecked")
    Handler adviserHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            hideLoading();

            switch (msg.what) {
                case 0:
                    adviserProducts = (List<ProductBean>) msg.obj;
                    showAdviserProducts();

                    break;
                case 10:
                    // 无数据
                    CommonUtils.showToast(context, "暂无数据");
                    break;

                case 112:
                    // 请求超时
                    CommonUtils.showToast(
                                    context,
                                    context.getResources().getString(
                                                    R.string.time_out));
                    break;
                default:
                    break;
            }
        }
    };

    // Handles financial results. On success it stores the list, shows financialLayout only when
    // the list has at least one item, and refreshes the list. On code 1 the previous list is kept
    // and the same visibility rule is applied again. Codes 10 and 112 toast.
    Handler financialHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            hideLoading();

            switch (msg.what) {
                case 0:
                    financialProducts = (List<ProductBean>)msg.obj;
                    // A null or empty result hides the whole financial section instead of showing
                    // an empty list.
                    if(financialProducts != null&&financialProducts.size()!=0) {
                       financialLayout.setVisibility(View.VISIBLE);
                    }
                   else{
                        financialLayout.setVisibility(View.GONE);
                    }
                    // Refreshes the rows from the new list. The scroll view is invalidated so the
                    // section's changed height is redrawn.
                    financialAdapter.notifyDataSetChanged();

                    scrollView.invalidate();


                    break;
              case 1:
                  if(financialProducts != null&&financialProducts.size()!=0) {
                      financialLayout.setVisibility(View.VISIBLE);
                  }else{
                      financialLayout.setVisibility(View.GONE);
                  }
                  break;
                case 10:

                    // 无数据
                    CommonUtils.showToast(context, "暂无数据");
                    break;


                case 112:
                    // 请求超时
                    CommonUtils.showToast(
                                    context,
                                    context.getResources().getString(
                                                    R.string.time_out));
                    break;
                default:
                    break;
            }
        }
    };

    // Maps each slot id to a fixed index. isValidProduct runs before any get, so a short or
    // missing list ignores the click. Top slots pass FName as the title, adviser slots pass PNAME.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear1: {
                if (isValidProduct(0, topProducts)) {
                    openProduct(0, topProducts,
                            topProducts.get(0).FName, topProducts.get(0).PCODE);
                }
            }
            break;
            case R.id.linear2: {
                if (isValidProduct(1, topProducts)) {
                    openProduct(1, topProducts,
                            topProducts.get(1).FName, topProducts.get(1).PCODE);
                }
            }
            break;
            case R.id.linear3: {
                if (isValidProduct(2, topProducts)) {
                    openProduct(2, topProducts,
                            topProducts.get(2).FName, topProducts.get(2).PCODE);
                }
            }
            break;
            case R.id.linear4: {
                if (isValidProduct(3, topProducts)) {
                    openProduct(3, topProducts,
                            topProducts.get(3).FName, topProducts.get(3).PCODE);
                }
            }
            break;

            // Passes topProducts as is, even when null, as the "productlist" extra to AllProduct.
            // There is no validity check.
            case R.id.seeall: {
                Intent intent = new Intent();
                intent.putExtra("productlist", topProducts);
                intent.setClass(context, AllProduct.class);
                context.startActivity(intent);
            }
            break;

            // 投资顾问推荐
            case R.id.investment_adviser_linear1: {
                if (isValidProduct(0, adviserProducts)) {
                    openProduct(0, adviserProducts,
                            adviserProducts.get(0).PNAME,
                            adviserProducts.get(0).PCODE);
                }
            }
            break;

            case R.id.investment_adviser_linear2: {
                if (isValidProduct(1, adviserProducts)) {
                    openProduct(1, adviserProducts,
                            adviserProducts.get(1).PNAME,
                            adviserProducts.get(1).PCODE);
                }
            }
            break;
            case R.id.investment_adviser_linear3: {
                if (isValidProduct(2, adviserProducts)) {
                    openProduct(2, adviserProducts,
                            adviserProducts.get(2).PNAME,
                            adviserProducts.get(2).PCODE);
                }
            }
            break;
            case R.id.investment_adviser_linear4: {
                if (isValidProduct(3, adviserProducts)) {
                    openProduct(3, adviserProducts,
                            adviserProducts.get(3).PNAME,
                            adviserProducts.get(3).PCODE);
                }
            }
            break;
            case R.id.investment_adviser_linear5: {
                if (isValidProduct(4, adviserProducts)) {
                    openProduct(4, adviserProducts,
                            adviserProducts.get(4).PNAME,
                            adviserProducts.get(4).PCODE);
                }
            }
            break;
            case R.id.investment_adviser_linear6: {
                if (isValidProduct(5, adviserProducts)) {
                    openProduct(5, adviserProducts,
                            adviserProducts.get(5).PNAME,
                            adviserProducts.get(5).PCODE);
                }
            }
            break;
            case R.id.investment_adviser_linear7: {
                if (isValidProduct(6, adviserProducts)) {
                    openProduct(6, adviserProducts,
                            adviserProducts.get(6).PNAME,
                            adviserProducts.get(6).PCODE);
                }
            }
            break;
            case R.id.investment_adviser_linear8: {
                if (isValidProduct(7, adviserProducts)) {
                    openProduct(7, adviserProducts,
                            adviserProducts.get(7).PNAME,
                            adviserProducts.get(7).PCODE);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 打开产品详情
     *
     * @param index
     *            需要打开的产品下标
     * @param productList
     *            产品列表
     */
    private void openProduct(int index, List<ProductBean> productList, String title, String productcode) {
        // Opens the detail page for productList[index] in InfoWebViewActivity. It passes the PLink
        // url, productcode and title, the bean in a nested Bundle, and isProductTool. The caller
        // must have checked isValidProduct. PLink is then non-null but may be empty, and an empty
        // link still opens the web screen here.
        Intent intent = new Intent();
        int listIndex = index;
        intent.putExtra("url", productList.get(listIndex).PLink);
        intent.putExtra("productcode", productcode);
        System.out.println("productList.get(listIndex).PCODE =========== "+productList.get(listIndex).PCODE);
        intent.putExtra("title", title);
        // A title containing either of the two keywords adds isInfo true and from "home", the same
        // rule the product list click applies to FName.
        if(title!=null&&( title.contains("丰利")||title.contains("稳健"))){
            intent.putExtra("isInfo", true);
            intent.putExtra("from", "home");
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", productList.get(listIndex));
        intent.putExtra("product", bundle);
        intent.putExtra("isProductTool", true);

        System.out.println("url是:======="+productList.get(listIndex).PLink);
            intent.setClass(context, InfoWebViewActivity.class);
        context.startActivity(intent);

    }
    // True only when the list exists, has more than index items, the item is non-null and its
    // PLink is non-null. For example, with five adviser items, index 6 gives false and that slot's
    // click is ignored.
    private boolean isValidProduct(int index, List<ProductBean> productList) {
        return productList != null && productList.size() > index
                        && productList.get(index) != null
                        && productList.get(index).PLink != null;
    }
    // Caches a row's three views in the row's tag, so recycled rows skip findViewById.
    class ProductHolder {
        public TextView      title;
        public SmartImageView icon;
        public RelativeLayout layout;
    }

    // Shows products as rows of order_item. It reads the outer products field directly, keeping no
    // copy, so the field must be changed on the main thread and followed by notifyDataSetChanged.
    class ProductAdapter extends BaseAdapter {

        AbsListView.RecyclerListener scrapListener = new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
            }
        };

        /**
         * How many items are in the data set represented by this Adapter.
         *
         * @return Count of items.
         */
        @Override
        public int getCount() {
            // A null list counts as zero rows, which keeps the list empty before the first load.
            return products != null ? products.size() : 0;
        }

        /**
         * Get the data item associated with the specified position in the data
         * set.
         *
         * @param position
         *            Position of the item whose data we want within the adapter'
         *            s data set.
         * @return The data at the specified position.
         */
        @Override
        public Object getItem(int position) {
            // Returns null for an empty list. A position outside a non-empty list still throws
            // from get.
            return (products != null && products.size() > 0) ? products
                            .get(position) : null;
        }

        /**
         * Get the row id associated with the specified position in the list.
         *
         * @param position
         *            The position of the item within the adapter's data set
         *            whose row id we want.
         * @return The id of the item at the specified position.
         */
        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they are not stable across data changes.
            return position;
        }

        /**
         * Get a View that displays the data at the specified position in the
         * data set. You can either create a View manually or inflate it from an
         * XML layout file. When the View is inflated, the parent View (
         * GridView, ListView...) will apply layout parameters using the
         * layout_width and layout_height attributes of the root View unless you
         * use {@link android.view.LayoutInflater#inflate(int, android.view.ViewGroup, boolean)} to
         * specify a root view and to prevent attachment to the root.
         *
         * @param position
         *            The position of the item within the adapter's data set of
         *            the item whose view we want.
         * @param convertView
         *            The old view to reuse, if possible. Note: You should check
         *            that this view is non-null and of an appropriate type
         *            before using. If it is not possible to convert this view
         *            to display the correct data, this method can create a new
         *            view.
         * @param parent
         *            The parent that this view will eventually be attached to
         * @return A View corresponding to the data at the specified position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView and its holder when the list offers one. Otherwise it inflates
            // order_item and caches its views in a new holder.
            ProductHolder holder;
            View view = convertView;
            if (convertView == null) {

                holder = new ProductHolder();
                // Inflated with a null parent, so the row keeps no layout parameters from its XML
                // root.
                view = inflater.inflate(R.layout.order_item, null);
                holder.icon=(SmartImageView) view.findViewById(R.id.icon_3);
                holder.layout = (RelativeLayout) view.findViewById(R.id.order);
                holder.title = (TextView) view.findViewById(R.id.orderTitle);
                view.setTag(holder);
            } else {
                holder = (ProductHolder) view.getTag();
            }
            holder.title.setText(products.get(position).PNAME);

            String url = products.get(position).PImage;
            // The icon is tagged with the url it is meant to show before the image is requested.
            holder.icon.setTag(url);
            if(TextUtil.isEmpty(products.get(position).PImage)){
                holder.icon.setImageUrl(products.get(position).PImage,
                                R.drawable.tuijian_icon);
            }else{
                holder.icon.setVisibility(View.VISIBLE);

                holder.icon.setImageUrl(products.get(position).PImage,
                                R.drawable.tuijian_icon);
            }

            // Picks the row background by position. A single row gets bg_one, the first top_bg,
            // the last down_bg and the rest line_middle. For example, three rows get top_bg,
            // line_middle and down_bg.
            if (products.size() == 1) {
                holder.layout.setBackgroundResource(R.drawable.bg_one);
            } else if (position == 0) {
                holder.layout.setBackgroundResource(R.drawable.top_bg);
            } else if (position == (products.size() - 1)) {
                holder.layout.setBackgroundResource(R.drawable.down_bg);
            } else {
                holder.layout.setBackgroundResource(R.drawable.line_middle);
            }
            return view;
        }

    }

   // Same row layout and logic as ProductAdapter, but backed by financialProducts. It follows the
   // same rule: notify after that field is replaced.
   class FinancialAdapter extends BaseAdapter {

        AbsListView.RecyclerListener scrapListener = new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
            }
        };

        /**
         * How many items are in the data set represented by this Adapter.
         *
         * @return Count of items.
         */
        @Override
        public int getCount() {
            // A null financial list counts as zero rows, so the list stays empty until
            // financialHandler stores data.
            return financialProducts != null ? financialProducts.size() : 0;
        }

        /**
         * Get the data item associated with the specified position in the data
         * set.
         *
         * @param position
         *            Position of the item whose data we want within the adapter'
         *            s data set.
         * @return The data at the specified position.
         */
        @Override
        public Object getItem(int position) {
            // Returns null for an empty list. An out-of-range position on a non-empty list throws
            // from get.
            return (financialProducts != null && financialProducts.size() > 0) ? financialProducts
                            .get(position) : null;
        }

        /**
         * Get the row id associated with the specified position in the list.
         *
         * @param position
         *            The position of the item within the adapter's data set
         *            whose row id we want.
         * @return The id of the item at the specified position.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Get a View that displays the data at the specified position in the
         * data set. You can either create a View manually or inflate it from an
         * XML layout file. When the View is inflated, the parent View (
         * GridView, ListView...) will apply layout parameters using the
         * layout_width and layout_height attributes of the root View unless you
         * use {@link android.view.LayoutInflater#inflate(int, android.view.ViewGroup, boolean)}  to
         * specify a root view and to prevent attachment to the root.
         *
         * @param position
         *            The position of the item within the adapter's data set of
         *            the item whose view we want.
         * @param convertView
         *            The old view to reuse, if possible. Note: You should check
         *            that this view is non-null and of an appropriate type
         *            before using. If it is not possible to convert this view
         *            to display the correct data, this method can create a new
         *            view.
         * @param parent
         *            The parent that this view will eventually be attached to
         * @return A View corresponding to the data at the specified position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
           // Recycles rows exactly as ProductAdapter does, but with its own FinancialHolder type
           // in the tag.
           FinancialHolder holder;
            View view = convertView;
            if (convertView == null) {

                holder = new FinancialHolder();
                view = inflater.inflate(R.layout.order_item, null);
                holder.icon=(SmartImageView) view.findViewById(R.id.icon_3);
                holder.layout = (RelativeLayout) view.findViewById(R.id.order);
                holder.title = (TextView) view.findViewById(R.id.orderTitle);
                view.setTag(holder);
            } else {
                holder = (FinancialHolder) view.getTag();
            }
            holder.title.setText(financialProducts.get(position).PNAME);

            String url = financialProducts.get(position).PImage;
            holder.icon.setTag(url);
            if(TextUtil.isEmpty(financialProducts.get(position).PImage)){
                holder.icon.setImageUrl(financialProducts.get(position).PImage,
                                R.drawable.tuijian_icon);
            }else{
                holder.icon.setVisibility(View.VISIBLE);

                holder.icon.setImageUrl(financialProducts.get(position).PImage,
                                R.drawable.tuijian_icon);
            }

            // Same background rule as the product list: bg_one for a single row, otherwise top_bg,
            // line_middle and down_bg by position.
            if (financialProducts.size() == 1) {
                holder.layout.setBackgroundResource(R.drawable.bg_one);
            } else if (position == 0) {
                holder.layout.setBackgroundResource(R.drawable.top_bg);
            } else if (position == (financialProducts.size() - 1)) {
                holder.layout.setBackgroundResource(R.drawable.down_bg);
            } else {
                holder.layout.setBackgroundResource(R.drawable.line_middle);
            }
            return view;
        }

       /**
        * Per-row view cache for financial rows, stored in the row view's tag.
        */
       class FinancialHolder {
           public TextView      title;
           public SmartImageView icon;
           public RelativeLayout layout;
       }

    }
    // Runs the combined fetch off the main thread. onPreExecute, on the main thread, shows the
    // dialog. Results do not come back through onPostExecute. They arrive through
    // combinedListener, and combinedHandler hides the dialog.
    class LoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Does nothing beyond the superclass, because the result and the dialog are handled by
            // combinedHandler.
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sends the token and device id captured in initData. The outcome is delivered to
            // combinedListener, not returned here.
            dataManager.fetchProducts(token,clientId,combinedListener);
            return null;
        }

    }

}

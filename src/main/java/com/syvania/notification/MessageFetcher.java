/*
 * Polls a server endpoint for pending messages and routes the JSON reply into local storage and
 * app-wide broadcasts. One shared instance from getInstance puts the request parameters on a
 * static DataSender and passes itself as the listener, so the reply comes back through onSuccess.
 * There each entry of active.List is split by its RoleID. "10001" entries become ProductModel rows
 * saved through ProductDao. Any other entry causes the whole reply to be read again with Gson into
 * MessageBean objects, which are updated, queued for voice loading and announced by broadcast. A
 * non-empty reply is always followed by a refresh broadcast for the home tab.
 */
package com.syvania.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.stock.data.Mix;
import com.stock.data.ProductModel;
import com.stock.db.ProductDao;
import com.stock.utils.CommonUtils;
import com.stock.utils.DeviceIdHelper;
import com.syvania.DataSender;
import com.syvania.base.MessageListener;
import com.syvania.engine.http.RequestCallback;
import com.syvania.models.MessageBean;
import com.syvania.util.TextUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handler.Callback is implemented by a handler that consumes nothing; the callbacks that do work
 * are those of MessageListener.
 */
public class MessageFetcher implements Handler.Callback, MessageListener
{

    /**
     * Private so that construction goes through getInstance. The user id is read here only when
     * user info already exists; requestActiveMessages reads it again before each request.
     */
    private MessageFetcher(Context context)
    {
        this.context = context;
        productDao = new ProductDao(context);
        app = (QLRYHAndroidApp) context.getApplicationContext();
        if (null != QLRYHAndroidApp.instance.userInfo)
            userId = QLRYHAndroidApp.instance.userInfo.getUserId();
    }

    /**
     * Creates the instance lazily. The context from the first call is kept for the instance's
     * lifetime, and contexts passed later are ignored.
     */
    public static MessageFetcher getInstance(Context context)
    {
        if (instance == null)
            instance = new MessageFetcher(context);
        return instance;
    }

    /**
     * Expects app.userInfo to be set, because its user id and token are read with no null check.
     * The parameters go onto the shared DataSender in this order: type, token, version, device MAC
     * id. Then the post is sent, and the reply arrives in onSuccess because request passes this
     * object as the listener.
     */
    public void requestActiveMessages()
    {
        if (deviceIdHelper == null)
            deviceIdHelper = new DeviceIdHelper(context);
        userId = app.userInfo.getUserId();
        addParam("type", "getactive");
        addParam("ryhclienttoken", app.userInfo.getTokenValue());
        addParam("version", CommonUtils.getAppVersionName(context));
        addParam("ryhclientmacid", deviceIdHelper.getMacId());
        String url = "http://hd.securities.example/ybs/AjaxHandler.androidclient";
        post(url);
    }

    /**
     * Creates the static DataSender on first use, so parameters added through any caller land on
     * the same sender.
     */
    public void addParam(String key, String value)
    {
        if (dataSender == null)
            dataSender = new DataSender();
        dataSender.addParam(key, value);
    }

    public void post(String url)
    {
        request(url, null);
    }

    /**
     * Passing this as the listener routes the server reply to onStart, onSuccess and onError. The
     * callback may be null, as it is when post calls this.
     */
    public void request(String url, RequestCallback callback)
    {
        if (dataSender == null)
            dataSender = new DataSender();
        dataSender.sendWithCallback(context, url, callback, this, null);
    }

    /**
     * Returning false tells the Handler that the message was not consumed here.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        return false;
    }

    @Override
    public void onStart()
    {
    }

    /**
     * Handles the reply in three stages: product entries are saved one by one, other entries are
     * processed once for the whole reply, and then a refresh broadcast is sent. An empty reply
     * does nothing, not even the refresh.
     */
    @Override
    public void onSuccess(String t)
    {
        System.out.println((new StringBuilder("获取新消息啦=======")).append(t).toString());
        if (!TextUtil.isEmpty(t))
        {
            try
            {
                // A parse error here, such as a missing status or active key, abandons the loop,
                // but the refresh broadcast below is still sent.
                JSONObject job = new JSONObject(t);
                String status = job.getString("status");
                if ("success".equals(status))
                {
                    JSONArray messages = job.getJSONObject("active").getJSONArray("List");
                    // Guards the non-product branch so that parseMessages, which reads every entry
                    // of the reply, runs at most once per response even when several entries
                    // qualify.
                    boolean messagesHandled = false;
                    for (int index = 0; index < messages.length(); index++)
                    {
                        JSONObject ositive = messages.getJSONObject(index);
                        String roleId = ositive.getString("RoleID");
                        // The list is emptied for each entry, so it holds at most the one product
                        // built in this iteration, and the save loop below writes only that
                        // product.
                        if (products != null)
                            products.clear();
                        // Entries with RoleID "10001" are stored as products; every other role id
                        // goes to the message branch.
                        if ("10001".equals(roleId))
                        {
                            // The inner try confines a malformed product entry to that entry: its
                            // exception is printed and the loop moves on to the next one.
                            try
                            {
                            Log.i("getMessage", "得到产品消息");
                            ProductModel product = new ProductModel();
                            product.MessageID = ositive.getString("MessageID");
                            product.PostTime = ositive.getString("PostTime");
                            product.SendFrom = ositive.getString("SendFrom");
                            product.UserID = ositive.getString("UserID");
                            product.UserName = ositive.getString("UserName");
                            String content = ositive.getString("Content");
                            // Content passes through product.getContent before parsing, and the
                            // result must be JSON object text, otherwise the catch drops the
                            // entry.
                            JSONObject byProduct = new JSONObject(product.getContent(content));
                            // Only content with a title key is stored. When it is present, url,
                            // title, pic, text and mix are all required, and a missing one throws
                            // before anything is saved.
                            if (byProduct.has("title"))
                            {
                                String outerurl = byProduct.getString("url");
                                product.url = outerurl;
                                JSONObject othersS = byProduct.getJSONObject("title");
                                product.titlecontent = othersS.getString("content");
                                product.titleurl = othersS.getString("url");
                                JSONObject pic = byProduct.getJSONObject("pic");
                                product.piccontent = pic.getString("content");
                                product.picurl = pic.getString("url");
                                JSONObject text = byProduct.getJSONObject("text");
                                product.textcontent = text.getString("content");
                                product.texturl = text.getString("url");
                                product.mix = new ArrayList();
                                JSONArray mixJson = byProduct.getJSONArray("mix");
                                for (int i = 0; i < mixJson.length(); i++)
                                {
                                    Mix mix = new Mix();
                                    JSONObject mixObj = mixJson.getJSONObject(i);
                                    mix.content = mixObj.getString("content");
                                    mix.pic = mixObj.getString("pic");
                                    mix.url = mixObj.getString("url");
                                    product.mix.add(mix);
                                }

                                products.add(product);
                                for (int i = 0; i < products.size(); i++)
                                {
                                    // Rebuilt from the application instance if it is absent,
                                    // although the constructor normally sets it.
                                    if (productDao == null)
                                        productDao = new ProductDao(QLRYHAndroidApp.instance);
                                    // Saves the product under the user id as a string with state
                                    // flag "0", then saves each mix item together with the
                                    // product's MessageID.
                                    productDao.saveProduct(String.valueOf(userId), products.get(i), "0");
                                    if (products.get(i).mix != null)
                                        for (int j = 0; j < products.get(i).mix.size(); j++)
                                            productDao.saveMix(String.valueOf(userId), products.get(i).MessageID, products.get(i).mix.get(j));

                                }

                            }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        } else if (!messagesHandled)
                        {
                            messagesHandled = true;
                            // Parses the whole reply rather than the current entry, so the list
                            // holds every entry, including "10001" ones. On any parse failure it
                            // is null and this branch does nothing.
                            List messageBeans = parseMessages(t);
                            if (messageBeans != null && messageBeans.size() > 0)
                            {
                                Log.i("getMessage", "得到易博士消息");
                                List voices = new ArrayList();
                                MessageBean message = null;
                                // Walks the list from last to first. Voice messages are collected
                                // for loading, and all others get updateMsgState(1). createData is
                                // skipped for "10001" entries, which the product branch handles.
                                for (int i = messageBeans.size() - 1; i > -1; i--)
                                {
                                    message = (MessageBean) messageBeans.get(i);
                                    if (message.isVoice())
                                        voices.add(message);
                                    else
                                        message.updateMsgState(1);
                                    if (!message.RoleID.equals("10001"))
                                        message.createData();
                                }

                                int sz = messageBeans.size();
                                messageBeans.clear();
                                if (voices != null && voices.size() > 0)
                                {
                                    // Sends one STARTLOADANDVIEWIT broadcast per voice message,
                                    // carrying its id. Voices were collected in reverse, so if
                                    // entries A and C are voice, C's broadcast goes first.
                                    for (int i = 0; i < voices.size(); i++)
                                    {
                                        MessageBean bean = (MessageBean) voices.get(i);
                                        Intent intent = new Intent();
                                        intent.setAction("STARTLOADANDVIEWIT");
                                        intent.putExtra("MessageId", bean.getMessageID());
                                        QLRYHAndroidApp.instance.sendBroadcast(intent);
                                    }

                                }
                                // Sent once per reply after the voice broadcasts, whether or not
                                // any voice message was found.
                                Intent newMessage = new Intent();
                                newMessage.setAction("com_syvania_revice_new_message");
                                QLRYHAndroidApp.instance.sendBroadcast(newMessage);
                            }
                        }
                    }

                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // Sits after the try, so a malformed reply still triggers the home-tab refresh.
            sendRefreshBroadcast();
        }
    }

    private void sendRefreshBroadcast()
    {
        Intent intent = new Intent();
        intent.setAction("com.TabHomeActivity.RefreshReceiver");
        QLRYHAndroidApp.instance.sendBroadcast(intent);
    }

    /**
     * Returns null for an empty string, for a status other than success, or on any exception,
     * which is swallowed. The caller checks for null.
     */
    private List parseMessages(String message)
    {
        List messages = null;
        if (TextUtil.isEmpty(message))
            return null;
        try
        {
            JSONObject job = new JSONObject(message);
            String status = job.getString("status");
            if ("success".equals(status))
            {
                // getString yields the nested object's JSON text, which is parsed again into a
                // JSONObject.
                JSONObject active = new JSONObject(job.getString("active"));
                JSONArray messageArray = active.getJSONArray("List");
                // The anonymous TypeToken subclass keeps the generic List<MessageBean> type, which
                // Gson needs to build MessageBean elements instead of plain maps.
                Type type = (new TypeToken<List<MessageBean>>() {
                }).getType();
                if (gson == null)
                    gson = new Gson();
                // Gson maps each JSON object onto MessageBean by field name, so fields such as
                // RoleID must match the JSON keys.
                messages = (List) gson.fromJson(messageArray.toString(), type);
            }
        }
        catch (Exception exception) { }
        return messages;
    }

    /**
     * Request failures are ignored, so no refresh broadcast follows a failed request.
     */
    @Override
    public void onError(Throwable t)
    {
    }

    /**
     * These static fields are shared across the process, so dataSender and userId outlive any one
     * request.
     */
    private static MessageFetcher instance;
    private static DataSender dataSender;
    /**
     * Created lazily in parseMessages and reused afterwards.
     */
    public Gson gson = null;
    private DeviceIdHelper deviceIdHelper;
    Context context;
    ProductDao productDao;
    QLRYHAndroidApp app;
    /**
     * Scratch list reused by onSuccess and cleared before each entry.
     */
    private List<ProductModel> products = new ArrayList<ProductModel>();
    /**
     * Owner key used when saving products; refreshed by requestActiveMessages.
     */
    private static long userId;

}

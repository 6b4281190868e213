/*
 * Keeps three static stock lists shared by every instance: allStocks parsed from a text list,
 * selectedStocks stored in DataFile 6 and recentStocks stored in DataFile 7. Both files are runs
 * of fixed-size QueryResponse records. Each change to a list rewrites its whole file right away.
 * remove and toggle refill an emptied selected list from allStocks. Recent entries are kept newest
 * first and capped at 20.
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.DataFile;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;

import java.io.IOException;
import java.util.LinkedList;

public class StockListStore {
    /**
     * Cleared and refilled each time the constructor runs.
     */
    public static LinkedList<QueryResponse> allStocks = new LinkedList();
    public static LinkedList<QueryResponse> selectedStocks = new LinkedList();
    public static LinkedList<QueryResponse> recentStocks = new LinkedList();
    public LinkedList<String> codes;

    /**
     * Entries are split on '|' and fields on ','; entries with fewer than three fields are
     * skipped. For "n,1101,d", header.name is "n", the code is hex 0x1101 narrowed to short, and
     * the display name is "d". allStocks is filled before loadAll, because loadAll's fallback
     * copies it.
     */
    public StockListStore(String listText) {
        this.codes = new LinkedList();
        allStocks.clear();
        String[] entries = AppConfig.split(listText, "|");
        for (int i = 0; i < entries.length; i++) {
            String[] fields = AppConfig.split(entries[i], ",");
            if (fields.length < 3) {
                continue;
            }
            QueryResponse stock = new QueryResponse();
            stock.name = fields[2];
            stock.header.name = fields[0];
            stock.header.code = (short) AppConfig.parseIntWithRadix(fields[1], 16, 4352);
            allStocks.add(stock);
        }
        loadAll();
        loadRecent();
    }

    /**
     * The file is used only when it is non-empty and a whole multiple of the record size. parse
     * returns the next offset, and a negative offset stops the loop. Each stock goes through
     * addSelected, which skips duplicates and saves after every add. The list is not cleared
     * first, so a second call appends to it.
     */
    public static void loadAll() {
        try {
            DataFile dataFile = new DataFile(6, false);
            byte[] bytes = dataFile.readAll();
            dataFile.close();
            if ((bytes != null) && (bytes.length > 0) && (bytes.length % QueryResponse.size() == 0)) {
                int i = bytes.length / QueryResponse.size();
                int j = 0;
                for (int k = 0; k < i; k++) {
                    if (j >= bytes.length) {
                        break;
                    }
                    QueryResponse stock = new QueryResponse();
                    j = QueryResponse.parse(stock, bytes, j);
                    if (j < 0) {
                        break;
                    }
                    addSelected(stock);
                }
            }
        } catch (IOException e) {
        }
        // If nothing was loaded, the selected list is seeded from allStocks in order.
        if ((selectedStocks.size() <= 0) && (allStocks.size() > 0)) {
            for (short s = 0; s < allStocks.size(); s = (short) (s + 1)) {
                addSelected(allStocks.get(s));
            }
        }
    }

    /**
     * An empty list returns before the file is opened, so nothing is written. Records are packed
     * back to back in list order; three stocks fill 3 * size bytes.
     */
    public static void saveAll(boolean paramBoolean) {
        try {
            if (selectedStocks.size() <= 0) {
                return;
            }
            DataFile dataFile = new DataFile(6, true);
            byte[] bytes = new byte[selectedStocks.size() * QueryResponse.size()];
            int j = 0;
            for (int k = 0; k < selectedStocks.size(); k++) {
                System.arraycopy(selectedStocks.get(k).toBytes(), 0, bytes, j, QueryResponse.size());
                j += QueryResponse.size();
            }
            dataFile.write(bytes);
            dataFile.close();
        } catch (IOException e) {
        }
    }

    /**
     * A failed parse returns, but entries added before it stay in the list. addRecent puts each
     * entry at the front, which reverses the file order.
     */
    public static void loadRecent() {
        try {
            DataFile dataFile = new DataFile(7, false);
            byte[] bytes = dataFile.readAll();
            dataFile.close();
            if ((bytes == null) || (bytes.length <= 0) || (bytes.length % QueryResponse.size() != 0)) {
                return;
            }
            int i = bytes.length / QueryResponse.size();
            int j = 0;
            for (int k = 0; k < i; k++) {
                if (j >= bytes.length) {
                    break;
                }
                QueryResponse stock = new QueryResponse();
                j = QueryResponse.parse(stock, bytes, j);
                if (j < 0) {
                    return;
                }
                addRecent(stock);
            }
        } catch (IOException e) {
        }
    }

    public static void saveRecent(boolean paramBoolean) {
        try {
            if (recentStocks.size() <= 0) {
                return;
            }
            DataFile dataFile = new DataFile(7, true);
            if (recentStocks.size() > 0) {
                byte[] bytes = new byte[recentStocks.size() * QueryResponse.size()];
                int j = 0;
                // Writing from last to first undoes the reversal done by loadRecent, so a save
                // followed by a load keeps the newest entry first.
                for (int k = recentStocks.size() - 1; k >= 0; k--) {
                    System.arraycopy(recentStocks.get(k).toBytes(), 0, bytes, j, QueryResponse.size());
                    j += QueryResponse.size();
                }
                dataFile.write(bytes);
            }
            dataFile.close();
        } catch (IOException e) {
        }
    }

    /**
     * Copies allStocks in order, skips stocks whose header is already present, saves, and always
     * returns true.
     */
    static boolean rebuildSelected() {
        selectedStocks.clear();
        for (short s = 0; s < allStocks.size(); s = (short) (s + 1)) {
            QueryResponse stock = allStocks.get(s);
            if (AppConfig.indexOfStockItem(stock.header, selectedStocks) < 0) {
                selectedStocks.add(stock);
            }
        }
        saveAll(false);
        return true;
    }

    /**
     * Returns false only for null. A duplicate shows a toast and still returns true.
     */
    public static boolean addSelected(QueryResponse stock) {
        boolean result = false;
        if (stock == null) {
            return false;
        }
        int i = AppConfig.indexOfStockItem(stock.header, selectedStocks);
        if (i >= 0) {
            ActivityLauncher.showToast("该股票已存在!");
            result = true;
        } else {
            selectedStocks.add(stock);
            saveAll(false);
            result = true;
        }
        return result;
    }

    public static boolean isSelected(QueryResponse stock) {
        if (stock == null) {
            return false;
        }
        int i = AppConfig.indexOfStockItem(stock.header, selectedStocks);
        if (i >= 0) {
            return true;
        }
        return false;
    }

    /**
     * stock must not be null, because its header is read before any check. Removing the last entry
     * refills the list from allStocks.
     */
    public static boolean removeSelected(QueryResponse stock) {
        boolean result = false;
        int i = AppConfig.indexOfStockItem(stock.header, selectedStocks);
        if (i >= 0) {
            selectedStocks.remove(i);
            if (selectedStocks.size() <= 0) {
                rebuildSelected();
            } else {
                saveAll(false);
            }
            result = true;
        }
        return result;
    }

    /**
     * Rejects null, code 0 and empty names. An existing match moves to the front; a 21st entry
     * pushes the oldest off the end.
     */
    public static boolean addRecent(QueryResponse stock) {
        boolean result = false;
        if ((stock == null) || (stock.header.code == 0) || (stock.getName().length() <= 0)) {
            return false;
        }
        int i = AppConfig.indexOfStockItem(stock.header, recentStocks);
        if (i >= 0) {
            recentStocks.remove(i);
        }
        recentStocks.add(0, stock);
        if (recentStocks.size() > 20) {
            recentStocks.removeLast();
        }
        saveRecent(false);
        result = true;
        return result;
    }

    /**
     * The first stock of allStocks, if any, is left as the only recent entry.
     */
    public static boolean clearRecent() {
        recentStocks.clear();
        if ((allStocks != null) && (allStocks.size() > 0)) {
            QueryResponse stock = allStocks.get(0);
            if (stock != null) {
                recentStocks.add(stock);
            }
        }
        saveRecent(false);
        return true;
    }

    /**
     * Adds the stock if absent and removes it if present; an emptied list is refilled.
     */
    public static void toggleSelected(QueryResponse stock) {
        if (stock == null) {
            return;
        }
        int i = AppConfig.indexOfStockItem(stock.header, selectedStocks);
        if (i >= 0) {
            selectedStocks.remove(i);
        } else {
            selectedStocks.add(stock);
        }
        if (selectedStocks.size() <= 0) {
            rebuildSelected();
        } else {
            saveAll(false);
        }
    }

    /**
     * A stock at index 0 or not found stays where it is, but the list is still saved.
     */
    public static void moveUp(QueryResponse stock) {
        if (stock == null) {
            return;
        }
        int i = AppConfig.indexOfStockItem(stock.header, selectedStocks);
        if (i > 0) {
            selectedStocks.remove(i);
            selectedStocks.add(i - 1, stock);
        }
        saveAll(false);
    }

    /**
     * The last entry or a stock that is not found does not move; the list is saved either way.
     */
    public static void moveDown(QueryResponse stock) {
        if (stock == null) {
            return;
        }
        int i = AppConfig.indexOfStockItem(stock.header, selectedStocks);
        if ((i >= 0) && (i < selectedStocks.size() - 1)) {
            selectedStocks.remove(i);
            selectedStocks.add(i + 1, stock);
        }
        saveAll(false);
    }

    /**
     * With allStocks empty, the list stays empty and saveAll writes nothing, so the old file
     * remains.
     */
    public static void resetSelected() {
        selectedStocks.clear();
        if ((selectedStocks.size() <= 0) && (allStocks.size() > 0)) {
            for (short s = 0; s < allStocks.size(); s = (short) (s + 1)) {
                addSelected(allStocks.get(s));
            }
        }
        saveAll(false);
    }
}

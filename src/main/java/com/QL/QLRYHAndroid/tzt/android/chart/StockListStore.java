package com.QL.QLRYHAndroid.tzt.android.chart;

import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.DataFile;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Shared static lists. The selection is saved to file 6 and the recent list to file 7, each as
 * fixed-size QueryResponse records. The recent list is newest first and holds at most 20 entries.
 */
public class StockListStore {
    public static LinkedList<QueryResponse> allStocks = new LinkedList();
    public static LinkedList<QueryResponse> selectedStocks = new LinkedList();
    public static LinkedList<QueryResponse> recentStocks = new LinkedList();
    public LinkedList<String> codes;

    /**
     * Parses "symbol,type,name" entries separated by '|'; the type is read in base 16. Entries
     * with fewer than three fields are skipped. This clears the shared allStocks, so building a
     * second store replaces the list.
     */
    public StockListStore(String paramString) {
        this.codes = new LinkedList();
        allStocks.clear();
        String[] arrayOfString = AppConfig.split(paramString, "|");
        for (int i = 0; i < arrayOfString.length; i++) {
            String[] arrayOfString2 = AppConfig.split(arrayOfString[i], ",");
            if (arrayOfString2.length < 3) {
                continue;
            }
            QueryResponse localQueryResponse = new QueryResponse();
            localQueryResponse.name = arrayOfString2[2];
            localQueryResponse.header.name = arrayOfString2[0];
            localQueryResponse.header.code = (short) AppConfig.parseIntWithRadix(arrayOfString2[1], 16, 4352);
            allStocks.add(localQueryResponse);
        }
        // Must run after allStocks is filled, because loadAll falls back to allStocks when nothing
        // is loaded.
        loadAll();
        loadRecent();
    }

    /**
     * The file is accepted only if it is non-empty and an exact multiple of the record size.
     * Parsing stops at the first negative offset and keeps the records read before it. Records are
     * appended through addSelected, so duplicates are dropped with a toast.
     */
    public static void loadAll() {
        try {
            DataFile localDataFile = new DataFile(6, false);
            byte[] arrayOfByte = localDataFile.readAll();
            localDataFile.close();
            if ((arrayOfByte != null) && (arrayOfByte.length > 0) && (arrayOfByte.length % QueryResponse.size() == 0)) {
                int i = arrayOfByte.length / QueryResponse.size();
                int j = 0;
                for (int k = 0; k < i; k++) {
                    if (j >= arrayOfByte.length) {
                        break;
                    }
                    QueryResponse localQueryResponse = new QueryResponse();
                    j = QueryResponse.parse(localQueryResponse, arrayOfByte, j);
                    if (j < 0) {
                        break;
                    }
                    addSelected(localQueryResponse);
                }
            }
        } catch (IOException localIOException) {
        }
        // Also reached after an IOException, so a missing file still yields the full list.
        if ((selectedStocks.size() <= 0) && (allStocks.size() > 0)) {
            for (short s1 = 0; s1 < allStocks.size(); s1 = (short) (s1 + 1)) {
                addSelected(allStocks.get(s1));
            }
        }
    }

    /**
     * An empty selection is never written, so the file keeps its earlier contents. Example: 3
     * entries of S bytes are written as 3*S bytes in list order.
     */
    public static void saveAll(boolean paramBoolean) {
        try {
            if (selectedStocks.size() <= 0) {
                return;
            }
            DataFile localDataFile = new DataFile(6, true);
            byte[] arrayOfByte = new byte[selectedStocks.size() * QueryResponse.size()];
            int j = 0;
            for (int k = 0; k < selectedStocks.size(); k++) {
                System.arraycopy(selectedStocks.get(k).toBytes(), 0, arrayOfByte, j, QueryResponse.size());
                j += QueryResponse.size();
            }
            localDataFile.write(arrayOfByte);
            localDataFile.close();
        } catch (IOException localIOException) {
        }
    }

    /**
     * Uses the same record format as file 6. A parse failure returns early and keeps the entries
     * already added.
     */
    public static void loadRecent() {
        try {
            DataFile localDataFile = new DataFile(7, false);
            byte[] arrayOfByte = localDataFile.readAll();
            localDataFile.close();
            if ((arrayOfByte == null) || (arrayOfByte.length <= 0) || (arrayOfByte.length % QueryResponse.size() != 0)) {
                return;
            }
            int i = arrayOfByte.length / QueryResponse.size();
            int j = 0;
            for (int k = 0; k < i; k++) {
                if (j >= arrayOfByte.length) {
                    break;
                }
                QueryResponse localQueryResponse = new QueryResponse();
                j = QueryResponse.parse(localQueryResponse, arrayOfByte, j);
                if (j < 0) {
                    // addRecent puts each record at the front, so reading reverses the order in
                    // which records were saved.
                    return;
                }
                addRecent(localQueryResponse);
            }
        } catch (IOException localIOException) {
        }
    }

    public static void saveRecent(boolean paramBoolean) {
        try {
            if (recentStocks.size() <= 0) {
                return;
            }
            DataFile localDataFile = new DataFile(7, true);
            if (recentStocks.size() > 0) {
                byte[] arrayOfByte = new byte[recentStocks.size() * QueryResponse.size()];
                int j = 0;
                // Written oldest first, so that loadRecent, which prepends each record, rebuilds
                // the list newest first.
                for (int k = recentStocks.size() - 1; k >= 0; k--) {
                    System.arraycopy(recentStocks.get(k).toBytes(), 0, arrayOfByte, j, QueryResponse.size());
                    j += QueryResponse.size();
                }
                localDataFile.write(arrayOfByte);
            }
            localDataFile.close();
        } catch (IOException localIOException) {
        }
    }

    /**
     * Refills the selection from allStocks in order, skipping duplicate headers, then saves it.
     * Always returns true.
     */
    static boolean rebuildSelected() {
        selectedStocks.clear();
        for (short s = 0; s < allStocks.size(); s = (short) (s + 1)) {
            QueryResponse localQueryResponse = allStocks.get(s);
            if (AppConfig.indexOfStockItem(localQueryResponse.header, selectedStocks) < 0) {
                selectedStocks.add(localQueryResponse);
            }
        }
        saveAll(false);
        return true;
    }

    /**
     * Returns false only for null. A duplicate shows a toast and still returns true.
     */
    public static boolean addSelected(QueryResponse paramQueryResponse) {
        boolean bool = false;
        if (paramQueryResponse == null) {
            return false;
        }
        int i = AppConfig.indexOfStockItem(paramQueryResponse.header, selectedStocks);
        if (i >= 0) {
            ActivityLauncher.showToast("该股票已存在!");
            bool = true;
        } else {
            selectedStocks.add(paramQueryResponse);
            saveAll(false);
            bool = true;
        }
        return bool;
    }

    public static boolean isSelected(QueryResponse paramQueryResponse) {
        if (paramQueryResponse == null) {
            return false;
        }
        int i = AppConfig.indexOfStockItem(paramQueryResponse.header, selectedStocks);
        if (i >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Removing the last entry refills the selection from allStocks, so it is not left empty while
     * allStocks has entries.
     */
    public static boolean removeSelected(QueryResponse paramQueryResponse) {
        boolean bool = false;
        int i = AppConfig.indexOfStockItem(paramQueryResponse.header, selectedStocks);
        if (i >= 0) {
            selectedStocks.remove(i);
            if (selectedStocks.size() <= 0) {
                rebuildSelected();
            } else {
                saveAll(false);
            }
            bool = true;
        }
        return bool;
    }

    /**
     * Rejects null, type code 0 and empty names. An existing entry moves to the front, and the
     * oldest entry is dropped past 20.
     */
    public static boolean addRecent(QueryResponse paramQueryResponse) {
        boolean bool = false;
        if ((paramQueryResponse == null) || (paramQueryResponse.header.code == 0) || (paramQueryResponse.getName().length() <= 0)) {
            return false;
        }
        int i = AppConfig.indexOfStockItem(paramQueryResponse.header, recentStocks);
        if (i >= 0) {
            recentStocks.remove(i);
        }
        recentStocks.add(0, paramQueryResponse);
        if (recentStocks.size() > 20) {
            recentStocks.removeLast();
        }
        saveRecent(false);
        bool = true;
        return bool;
    }

    /**
     * One entry is kept because saveRecent writes nothing for an empty list, which would leave the
     * old file to be reloaded.
     */
    public static boolean clearRecent() {
        recentStocks.clear();
        if ((allStocks != null) && (allStocks.size() > 0)) {
            QueryResponse localQueryResponse = allStocks.get(0);
            if (localQueryResponse != null) {
                recentStocks.add(localQueryResponse);
            }
        }
        saveRecent(false);
        return true;
    }

    public static void toggleSelected(QueryResponse paramQueryResponse) {
        if (paramQueryResponse == null) {
            return;
        }
        int i = AppConfig.indexOfStockItem(paramQueryResponse.header, selectedStocks);
        if (i >= 0) {
            selectedStocks.remove(i);
        } else {
            selectedStocks.add(paramQueryResponse);
        }
        if (selectedStocks.size() <= 0) {
            rebuildSelected();
        } else {
            saveAll(false);
        }
    }

    /**
     * Does nothing to the order at index 0 or when the stock is not found, but still saves.
     */
    public static void moveUp(QueryResponse paramQueryResponse) {
        if (paramQueryResponse == null) {
            return;
        }
        int i = AppConfig.indexOfStockItem(paramQueryResponse.header, selectedStocks);
        if (i > 0) {
            selectedStocks.remove(i);
            selectedStocks.add(i - 1, paramQueryResponse);
        }
        saveAll(false);
    }

    public static void moveDown(QueryResponse paramQueryResponse) {
        if (paramQueryResponse == null) {
            return;
        }
        int i = AppConfig.indexOfStockItem(paramQueryResponse.header, selectedStocks);
        if ((i >= 0) && (i < selectedStocks.size() - 1)) {
            selectedStocks.remove(i);
            selectedStocks.add(i + 1, paramQueryResponse);
        }
        saveAll(false);
    }

    /**
     * Replaces the selection with allStocks; addSelected saves after each entry. If allStocks is
     * empty nothing is written, and the file keeps its old contents.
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

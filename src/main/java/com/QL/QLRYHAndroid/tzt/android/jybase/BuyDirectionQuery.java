/*
 * Issues request 121 with zero start and end times when constructed, then turns each response into
 * column titles and data rows kept in the table state of JyRequestHandler. onResponseParsed reads
 * the buy direction column index only when pageOffset is 0, and parseRows uses that index to
 * relabel blank cells in that column. Rows come from the first grid of the response as
 * pipe-separated strings, and on the first page the first string becomes the titles instead of a
 * row.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;

public class BuyDirectionQuery extends JyRequestHandler {
    /**
     * Column of the buy direction within each row; -1 until a first-page response supplies it, and
     * while it stays -1 no cell is relabelled.
     */
    public int buyFlagIndex;

    public BuyDirectionQuery() {
        this.buyFlagIndex = -1;
        prepareTimedRequest("121", 0L, 0L);
    }

    @Override
    void onResponseParsed(ResponseData r) {
        if (r != null && this.pageOffset == 0) {
            this.buyFlagIndex = r.getInt("BuyDirection", -1);
        }
    }

    @Override
    void parseRows(ResponseData r) {
        if (r != null) {
            // Rows are rebuilt on every response, but titles are cleared only when pageOffset is
            // 0, since only that page carries a title line.
            this.rowList.clear();
            if (this.pageOffset == 0) {
                this.titleList.clear();
            }
            // Keeps the previous maxCount when the response has no MaxCount key.
            this.maxCount = r.getInt("MaxCount", this.maxCount);
            if (r.gridCount() < 1) {
                return;
            }
            String[] values = r.getGrid(0);
            if (values == null || values.length < 1) {
                return;
            }
            int i = 0;
            while (i < values.length) {
                String text = values[i];
                if (text != null && text.length() >= 1) {
                    String[] fields = AppConfig.split(text, "|");
                    // A negative result from checkRow ends the parse at this line, zero skips the
                    // line, and any other value keeps it.
                    int rowState = checkRow(fields, i);
                    if (rowState < 0) {
                        break;
                    }
                    if (rowState != 0) {
                        String[] m_row = null;
                        for (int j = 0; j < fields.length; j++) {
                            String value = fields[j];
                            // Null or empty fields become a single space, so the buy direction
                            // check below sees " " for a blank cell.
                            if (value == null || value.length() < 1) {
                                value = " ";
                            }
                            if (i == 0 && this.pageOffset == 0) {
                                this.titleList.add(value);
                            } else if (j != this.buyFlagIndex) {
                                if (m_row == null) {
                                    m_row = new String[fields.length];
                                }
                                m_row[j] = value;
                            } else {
                                if (m_row == null) {
                                    m_row = new String[fields.length];
                                }
                                // a blank buy direction is shown as "other"
                                if (value.length() <= 0 || value.compareTo(" ") != 0) {
                                    m_row[j] = value;
                                } else {
                                    m_row[j] = "其他";
                                }
                            }
                        }
                        if (i != 0 || this.pageOffset != 0) {
                            this.rowList.add(m_row);
                        }
                    }
                }
                i++;
            }
            // resultState, which the subclasses' action methods use as the index of the chosen
            // row, is reset to the first row.
            this.resultState = 0;
            if (this.pageOffset == 0) {
                // DrawFirstCol is read only with the first page and defaults to 0.
                this.firstCol = r.getInt("DrawFirstCol", 0);
            }
            // Both hooks run only after rowList and titleList are complete, and only when the grid
            // held at least one string.
            onRowsParsed();
            onRefreshed(true);
        }
    }
}

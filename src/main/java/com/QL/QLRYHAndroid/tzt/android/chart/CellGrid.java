/*
 * Keeps a rows-by-cols table of LabelState cells in one flat array, indexed row-major as cols *
 * row + col, so with 3 columns cell (2, 1) sits at index 7. allocate builds fresh cells, while
 * resize reuses the existing array whenever the new shape fits in the capacity held in size. Every
 * reader and writer checks bounds against the current rows and cols, not against the array length.
 * Outside those bounds they do nothing or return null or -1.
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

public class CellGrid implements Cloneable {
    public LabelState[] cells;
    public int cols;
    public int rows;
    /**
     * Capacity of the cells array; resize changes rows and cols but leaves this alone, so it can
     * be larger than rows * cols.
     */
    public int size;

    public CellGrid() {
        this.cells = null;
        this.rows = 0;
        this.cols = 0;
        this.size = 0;
    }

    public void clear() {
        this.cells = null;
        this.size = 0;
        this.cols = 0;
        this.rows = 0;
    }

    public boolean isAllocated() {
        return this.cells != null;
    }

    /**
     * Rows or cols below 1 leave the grid unchanged; otherwise the old cells are dropped and each
     * slot gets a new LabelState.
     */
    public void allocate(int rows, int cols) {
        if (rows >= 1 && cols >= 1) {
            clear();
            this.cells = new LabelState[(rows * cols)];
            if (this.cells != null) {
                for (int i = 0; i < this.cells.length; i++) {
                    this.cells[i] = new LabelState();
                }
                this.rows = rows;
                this.cols = cols;
                this.size = this.rows * this.cols;
            }
        }
    }

    public void resize(int rows, int cols) {
        if (rows >= 1 && cols >= 1) {
            // Reuse path: after allocate(4, 5) the capacity is 20, so resize(3, 6) needs 18, keeps
            // the same objects and clears only the first 18; resize(5, 5) needs 25 and falls
            // through to allocate.
            if (rows * cols <= this.size) {
                this.rows = rows;
                this.cols = cols;
                for (int i = 0; i < this.rows * this.cols; i++) {
                    this.cells[i].text = "";
                    this.cells[i].changed = false;
                    this.cells[i].index = -1;
                }
                return;
            }
            allocate(rows, cols);
        }
    }

    public int getRows() {
        return this.rows;
    }

    public void setCell(String text, int index, int row, int col) {
        // Null text or a position outside the current rows and cols writes nothing.
        if (text != null && isAllocated() && row >= 0 && col >= 0 && row < this.rows && col < this.cols) {
            this.cells[(this.cols * row) + col].setText(text);
            this.cells[(this.cols * row) + col].index = index;
        }
    }

    public String getText(int row, int col) {
        return (isAllocated() && row >= 0 && col >= 0 && row < this.rows && col < this.cols) ? this.cells[(this.cols * row) + col].text : null;
    }

    public int getValue(int row, int col) {
        return (isAllocated() && row >= 0 && col >= 0 && row < this.rows && col < this.cols) ? this.cells[(this.cols * row) + col].index : -1;
    }

    public void updateCell(String text, int index, int row, int col) {
        if (text != null && isAllocated() && row >= 0 && col >= 0 && row < this.rows && col < this.cols) {
            this.cells[(this.cols * row) + col].updateText(text);
            this.cells[(this.cols * row) + col].index = index;
        }
    }

    public void resetRow(int rowIndex) {
        if (isAllocated()) {
            int start = rowIndex;
            int end = rowIndex + 1;
            // A negative or too-large row index resets every row instead of one.
            if (rowIndex < 0 || rowIndex >= this.rows) {
                start = 0;
                end = this.rows;
            }
            for (int r = start; r < end; r++) {
                for (int c = 0; c < this.cols; c++) {
                    this.cells[(this.cols * r) + c].reset();
                }
            }
        }
    }

    // Swaps the row with the one above it (isTop) or the one below it.
    public void moveRow(int row, boolean isTop) {
        // Row 0 has nothing above it and the last row nothing below it, so both cases swap
        // nothing; the LabelState objects of each column trade places, not their contents.
        if (isAllocated()) {
            LabelState tempState;
            int fromrow = row;
            if (isTop) {
                if (row > 0) {
                    int torow = row - 1;
                    for (int col = 0; col < this.cols; col++) {
                        tempState = this.cells[(this.cols * torow) + col];
                        this.cells[(this.cols * torow) + col] = this.cells[(this.cols * fromrow) + col];
                        this.cells[(this.cols * fromrow) + col] = tempState;
                    }
                }
            } else if (row <= this.rows - 2) {
                int torow = row + 1;
                for (int col2 = 0; col2 < this.cols; col2++) {
                    tempState = this.cells[(this.cols * torow) + col2];
                    this.cells[(this.cols * torow) + col2] = this.cells[(this.cols * fromrow) + col2];
                    this.cells[(this.cols * fromrow) + col2] = tempState;
                }
            }
        }
    }
}

/*
 * Stores an integer matrix as a list of columns, each holding one value per row. This lets whole
 * columns be appended and dropped cheaply, while getRow assembles a row by reading one index from
 * every column.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.wifisim;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implement simple Matrix operations, optimized to add and remove Columns
 *
 */
public class ColMatrix {

    List<List<Integer>> matrix;

    public ColMatrix() {
        matrix = new ArrayList<List<Integer>>();
    }

    List<Integer> getCol(int col) {
        return matrix.get(col);
    }

    int cols() {
        return matrix.size();
    }

    int rows() {
        if (matrix.isEmpty()) {
            return 0;
        }
        // The row count is read from the first column, so all columns must have the same length.
        return matrix.get(0).size();
    }

    List<Integer> getRow(int row) {
        List<Integer> rowData = new ArrayList<Integer>();
        for (List<Integer> col : matrix) {
            Integer item = col.get(row);
            rowData.add(item);
        }
        return rowData;
    }

    void removeRow(int row) {
        if (row >= rows()) {
            return;
        }
        for (List<Integer> col : matrix) {
            // remove(int) removes by index. A negative row passes the guard above and throws.
            col.remove(row);
        }
    }

    void addCol(List<Integer> colData) {
        // An empty matrix has zero rows, so this rejects every column while the matrix is empty;
        // the first column must come from appendValue.
        if (colData.size() != rows() || colData.isEmpty()) {
            return;
        }
        matrix.add(colData);
    }

    void removeCol(int col) {
        if (col >= cols()) {
            return;
        }
        matrix.remove(col);
    }

    /**
     * Adds a row: on an empty matrix it creates a one-element column, otherwise it appends the
     * value to every column.
     */
    void appendValue(int value) {
        if (matrix.isEmpty()) {
            List<Integer> firstCol = new ArrayList<Integer>();
            firstCol.add(value);
            matrix.add(firstCol);
        } else {
            for (List<Integer> col : matrix) {
                col.add(value);
            }
        }

    }
    public void clear(){
        matrix.clear();
    }

    public boolean isEmpty() {
        return matrix.isEmpty();
    }

    public boolean validate() {
        Set<Integer> sizes = new HashSet<Integer>();
        for (List<Integer> col : matrix) {
            sizes.add(col.size());
        }
        if (sizes.isEmpty() || sizes.size() == 1) {
            return true;
        }
        return false;
    }
}

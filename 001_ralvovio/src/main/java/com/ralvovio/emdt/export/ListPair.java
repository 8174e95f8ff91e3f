/*
 * One key/value item of a named list together with the list's name, as needed to find the item
 * in the export database's listitems table, where items are tied to their list only through the
 * lists table. Used to delete single list items from the export database.
 */
package com.ralvovio.emdt.export;

public class ListPair {

    private String listName;

    private String first;

    private String second;

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    /**
     * The item's key (listkey column).
     */
    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    /**
     * The item's value (listvalue column).
     */
    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}

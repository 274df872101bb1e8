// Stand-in for the jp.ac.wakhok.tomoharu.csv library: the fields of one CSV line.
package jp.ac.wakhok.tomoharu.csv;

import java.util.Enumeration;
import java.util.Vector;

public class CSVLine {
    Vector fItems = new Vector();                                       // 行の項目
    public void addItem(CSVTokenizer t) { fItems.addAll(t.fItems); }
    public String getItem(int i) { return i < fItems.size() ? (String)fItems.get(i) : ""; }   // 行末より先は空
    public int size() { return fItems.size(); }
    public Enumeration elements() { return fItems.elements(); }
}

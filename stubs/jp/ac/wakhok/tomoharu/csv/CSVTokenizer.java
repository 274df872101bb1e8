// Stand-in for the jp.ac.wakhok.tomoharu.csv library: splits one CSV line into fields through commons-csv.
package jp.ac.wakhok.tomoharu.csv;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;

public class CSVTokenizer {
    Vector fItems = new Vector();                                       // 行の項目
    public CSVTokenizer(String line) {
        try {
            for (CSVRecord r : CSVFormat.DEFAULT.parse(new StringReader(line))) {
                for (String s : r) fItems.add(s);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

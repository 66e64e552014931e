/*
 * Reads a whole input stream line by line, splits each line on the given delimiter into a String
 * array, and closes the stream when done.
 */
package evsaria.gardenassistant.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CSVReader {

    private InputStream inputStream;
    private String delimiter;

    public CSVReader(InputStream inputStream, String delimiter) {
        this.inputStream = inputStream;
        this.delimiter = delimiter;
    }

    /**
     * Returns a raw list with one String[] per line. The delimiter is a String.split regular
     * expression, so characters such as '|' need escaping, and trailing empty fields are dropped.
     * The stream is closed in finally even after a read error, so a second call reads a closed
     * stream. IOExceptions are rethrown as RuntimeException.
     */
    public List read() {

        List resultList = new ArrayList<>();
        String line;

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            while ((line = reader.readLine()) != null) {

                String[] row = line.split(this.delimiter);
                resultList.add(row);
            }
        }
        catch (IOException ex) {
            throw new RuntimeException("Error in reading CSV file: " + ex);
        }
        finally {
            try {
                inputStream.close();
            }
            catch (IOException ex) {
                throw new RuntimeException("Error while closing input stream: " + ex);
            }
        }

        return resultList;
    }
}

package calc.usb;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the result records the AI calculation stick sends after a command (UsbRodsManager's
 * readBulkList splits a reply into one byte block per record). Each record is text, padded with
 * NUL bytes or spaces up to its block length: a recognition / detection result, a picture id, or
 * a status line.
 */
final class PrintSink {

    private PrintSink() {
    }

    /** The text of one record, without NUL padding and surrounding blanks. */
    static String recordText(byte[] record) {
        if (record == null) {
            return "";
        }
        int end = record.length;
        for (int i = 0; i < record.length; i++) {
            if (record[i] == 0) {
                end = i;
                break;
            }
        }
        return new String(record, 0, end, StandardCharsets.UTF_8).trim();
    }

    /** The non-empty record texts, in order. */
    private static List<String> texts(List<byte[]> records) {
        List<String> result = new ArrayList<>();
        if (records != null) {
            for (byte[] record : records) {
                String text = recordText(record);
                if (!text.isEmpty()) {
                    result.add(text);
                }
            }
        }
        return result;
    }

    /** Detection / classification results: one text per detected item. */
    static List<String> parseDetectResult(List<byte[]> records) {
        return texts(records);
    }

    /** Reply to register / modify_result: the records' texts, one per line. */
    static String parseModifyResult(List<byte[]> records) {
        return String.join("\n", texts(records));
    }

    /** Face recognition: the first non-empty record (the recognised face), or null when none. */
    static String parseFaceResult(List<byte[]> records) {
        List<String> texts = texts(records);
        return texts.isEmpty() ? null : texts.get(0);
    }

    /** Recognition candidates without empty records and without repeats (first one kept). */
    static List<byte[]> filterResults(List<byte[]> records) {
        if (records == null) {
            return null;
        }
        List<byte[]> result = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (byte[] record : records) {
            String text = recordText(record);
            if (!text.isEmpty() && !seen.contains(text)) {
                seen.add(text);
                result.add(record);
            }
        }
        return result;
    }

    /** The candidates offered for choice when recognition is not unique: their texts. */
    static List<String> buildResults(List<byte[]> records) {
        return texts(records);
    }

    /** Picture ids the stick names (e.g. ones it dropped), one per record. */
    static String[] parseIds(List<byte[]> records) {
        List<String> texts = texts(records);
        return texts.toArray(new String[0]);
    }
}

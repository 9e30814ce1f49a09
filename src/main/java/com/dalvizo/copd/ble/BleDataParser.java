/*
 * Turns raw BLE record byte arrays from three device types into comma-joined strings of times and
 * measurements. parseInBatches cuts the list into ranges of up to 100 records and hands each range
 * to parseRecords, which picks the HCD, HCY or HCW parser by type code. Each parser reads every
 * byte as an unsigned value. It accepts a record only when the record's length byte equals the
 * array length and its type byte matches, then appends a formatted time and value to running
 * lists. Apart from the shared instance that getInstance creates, the class keeps nothing between
 * calls.
 */
package com.dalvizo.copd.ble;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ble数据解析器
 */
public class BleDataParser {
    /**
     * Filled lazily by getInstance. Because it is public and not final, other code can also read
     * or replace it directly.
     */
    public static BleDataParser instance;
    private Context context;
    /**
     * Fixed record size of 18 bytes. parseHcdRecords uses a local with the same value as the
     * minimum length for records that carry timestamp and flag fields.
     */
    public final int recordLength = 18;

    /**
     * constructor
     *
     * @param context context
     */
    public BleDataParser(Context context) {
        this.context = context;
    }

    /**
     * obtain instance method.
     *
     * @param context activity context
     * @return instance
     */
    public static BleDataParser getInstance(Context context) {
        // The first call creates the instance with its context. Later calls return that instance
        // and ignore their own context argument.
        if (instance == null) {
            instance = new BleDataParser(context);
        }
        return instance;
    }

    /**
     * 按每份100个进行解析 data.
     *
     * @param listData device data
     * @param deviceType device type
     * @return parsed batches
     */
    public List<String[]> parseInBatches(List<byte[]> listData, int deviceType) {
        // Splits the records into consecutive batches of at most 100 and parses each one. For
        // example, 250 records give [0,100), [100,200) and [200,250), while exactly 200 records
        // give only the first two. An empty list returns an empty list. An unknown type adds one
        // null entry per batch.
        List<String[]> dataList = new ArrayList<>();
        // size() is called directly, so a null list throws NullPointerException.
        int dataSize = listData.size();
        String[] dataArray;
        if (dataSize > 0) {
            int batchSize = 100;
            int cycleNum = dataSize / batchSize;
            int remainder = dataSize % batchSize;

            // Fewer than 100 records give a single range starting at index 0, which is why
            // cycleNum is reused as the start. For example, 42 records parse [0,42).
            if (cycleNum <= 0) {
                cycleNum = 0;
                dataArray = parseRecords(cycleNum, dataSize, deviceType, listData);
                dataList.add(dataArray);
            } else {
                // The loop runs cycleNum + 1 times, but only the first cycleNum passes parse a
                // full range. The last pass does nothing, and any partial range is handled after
                // the loop.
                for (int i = 0; i < cycleNum + 1; i++) {
                    if (i < cycleNum) {
                        int start = i * batchSize;
                        int end = batchSize * (i + 1);
                        dataArray = parseRecords(start, end, deviceType, listData);
                        dataList.add(dataArray);
                    }
                }
                // Trailing partial range. For example, 130 records give cycleNum 1 and remainder
                // 30, so start is 100 and end is 130.
                if (remainder > 0) {
                    int start = batchSize * cycleNum;
                    int end = remainder + start;
                    dataArray = parseRecords(start, end, deviceType, listData);
                    dataList.add(dataArray);
                }
            }
        }
        return dataList;
    }

    /**
     * parse ble data records.
     *
     * @param start    start index
     * @param end      end index
     * @param deviceType device type
     * @param listData device data
     * @return data array
     */
    public String[] parseRecords(int start, int end, int deviceType, List<byte[]> listData) {
        // Stays null for any type code other than the three below, so callers receive null for an
        // unknown type.
        String[] products = null;
        // 10: HCD, 30: HCY, 40: HCW
        if (deviceType == 10) {
            products = parseHcdRecords(start, end, listData);
        } else if (deviceType == 30) {
            products = parseHcyRecords(start, end, listData);
        } else if (deviceType == 40) {
            products = parseHcwRecords(start, end, listData);
        }
        return products;
    }

    /**
     * Result layout: [0] is the number of records in the range, counting rejected ones too. [1]
     * holds comma-joined "yyyy-MM-dd HH:mm:ss" times and [2] the rounded integer values. [3] to
     * [5] hold the timestamps, open-sensor and smooth flags from records of at least 18 bytes, or
     * "" when there are none. [1] and [2] stay null if no record is accepted.
     */
    private String[] parseHcdRecords(int start, int end, List<byte[]> listData) {
        // Six slots in the layout described above. Any slot that is never reached stays null.
        String[] products = new String[6];
        // Minimum length for a record to carry the timestamp, sensor and smooth fields in bytes 12
        // to 17.
        int dataLength = 18;
        StringBuffer timeList = new StringBuffer();
        StringBuffer valueList = new StringBuffer();
        StringBuffer timestampList = new StringBuffer();
        StringBuffer openSensorList = new StringBuffer();
        StringBuffer smoothFlagList = new StringBuffer();

        // products is rewritten from the running buffers on every pass, so after the loop it
        // reflects all accepted records. If the range is empty, or every record throws before that
        // step, all six slots are null.
        for (int j = start; j < end; j++) {
            byte[] recordData = listData.get(j);
            int dataSize = recordData.length;
            StringBuffer time = new StringBuffer();
            double value;
            long timestamp;
            int openSensor = 0;
            int isSmooth = 0;
            try {
                /**
                 * header
                 */
                int dataLen = Integer.parseInt(String.format("%02X", recordData[1]), 16);
                int dataType = Integer.parseInt(String.format("%02X", recordData[2]), 16);
                // A record is accepted only if its declared length equals its real array length
                // and its type byte is 0x1A or 0x8A. Other records add nothing but are still
                // counted in slot 0.
                if (dataSize == dataLen && (dataType == 0x1A || dataType == 0x8A)) {

                    /**
                     * data
                     */
                    int year = Integer.parseInt(String.format("%02X", recordData[4]), 16) + 2000;
                    int month = Integer.parseInt(String.format("%02X", recordData[5]), 16);
                    int day = Integer.parseInt(String.format("%02X", recordData[6]), 16);
                    int hour = Integer.parseInt(String.format("%02X", recordData[7]), 16);
                    int minute = Integer.parseInt(String.format("%02X", recordData[8]), 16);
                    int second = Integer.parseInt(String.format("%02X", recordData[9]), 16);
                    time.append(year).append("-");
                    time.append(month < 10 ? ("0" + month) : month).append("-");
                    time.append(day < 10 ? ("0" + day) : day).append(" ");
                    time.append(hour < 10 ? ("0" + hour) : hour).append(":");
                    time.append(minute < 10 ? ("0" + minute) : minute).append(":");
                    time.append(second < 10 ? ("0" + second) : second);
                    final String data1 = String.format("%02X", recordData[10]);
                    final String data2 = String.format("%02X", recordData[11]);
                    /**
                     * 0.5cmH₂O/LSB
                     */
                    value = Long.parseLong(data1 + data2, 16);
                    // Halving, adding 0.5 and then truncating with the int cast rounds half up. A
                    // raw 301 gives 150.5, then 151.0, stored as "151". A raw 300 gives 150.0,
                    // then 150.5, stored as "150".
                    value = value * 0.5;
                    value = value + 0.5;
                    String finalVal = String.valueOf((int) value);
                    timeList.append(time.toString());
                    timeList.append(",");
                    valueList.append(finalVal);
                    valueList.append(",");

                    // Accepted records shorter than 18 bytes still add a time and a value but
                    // nothing to these lists. Slots 3 to 5 can then hold fewer entries than slots
                    // 1 and 2 and need not line up with them by position.
                    if (dataSize >= dataLength) {
                        final String data3 = String.format("%02X", recordData[12]);
                        final String data4 = String.format("%02X", recordData[13]);
                        final String data5 = String.format("%02X", recordData[14]);
                        final String data6 = String.format("%02X", recordData[15]);
                        // Bytes 12 to 15 form a big-endian unsigned 32-bit number. It is parsed
                        // into a long so that values above 0x7FFFFFFF stay positive.
                        timestamp = Long.parseLong(data3 + data4 + data5 + data6, 16);
                        String finalTimestamp = String.valueOf(timestamp);
                        timestampList.append(finalTimestamp);
                        timestampList.append(",");

                        // Bytes 16 and 17 are kept as their unsigned decimal values.
                        openSensor = Integer.parseInt(String.format("%02X", recordData[16]), 16);
                        isSmooth = Integer.parseInt(String.format("%02X", recordData[17]), 16);
                        openSensorList.append(String.valueOf(openSensor));
                        openSensorList.append(",");
                        smoothFlagList.append(String.valueOf(isSmooth));
                        smoothFlagList.append(",");
                    }
                }
                String finalTime = timeList.toString();
                String finalValue = valueList.toString();
                String finalTimestamps = timestampList.toString();
                String finalOpenSensors = openSensorList.toString();
                String finalSmoothFlags = smoothFlagList.toString();
                // The whole range size, end minus start, including records that were rejected or
                // threw.
                products[0] = String.valueOf(end - start);
                if (!TextUtils.isEmpty(finalTime)) {
                    if (finalTime.length() > 0) {
                        // Drops the trailing comma left by the append pattern, so "150,151,"
                        // becomes "150,151".
                        finalTime = finalTime.substring(0, finalTime.length() - 1);
                        products[1] = finalTime;
                    }
                }
                if (!TextUtils.isEmpty(finalValue)) {
                    if (finalValue.length() > 0) {
                        finalValue = finalValue.substring(0, finalValue.length() - 1);
                        products[2] = finalValue;
                    }
                }
                // Unlike slots 1 and 2, the three optional lists fall back to "" instead of null.
                if (timestampList.length() > 0) {
                    finalTimestamps = finalTimestamps.substring(0, finalTimestamps.length() - 1);
                    products[3] = finalTimestamps;
                } else {
                    products[3] = "";
                }
                if (openSensorList.length() > 0) {
                    finalOpenSensors = finalOpenSensors.substring(0, finalOpenSensors.length() - 1);
                    products[4] = finalOpenSensors;
                } else {
                    products[4] = "";
                }
                if (smoothFlagList.length() > 0) {
                    finalSmoothFlags = finalSmoothFlags.substring(0, finalSmoothFlags.length() - 1);
                    products[5] = finalSmoothFlags;
                } else {
                    products[5] = "";
                }
            } catch (Exception e) {
                // Any exception only prints a stack trace, for example an index past the end of a
                // record shorter than the fields read. That record is skipped and the loop goes on
                // to the next one.
                e.printStackTrace();
            }
        }
        return products;
    }

    /**
     * Parses HCY records in [start, end) into three slots: [0] the range size, [1] comma-joined
     * times and [2] comma-joined values of the form left-right-press. Slots 1 and 2 stay null if
     * no record is accepted, and all slots stay null if the range is empty or every record throws.
     */
    private String[] parseHcyRecords(int start, int end, List<byte[]> listData) {
        String[] products = new String[3];
        StringBuffer timeList = new StringBuffer();
        StringBuffer valueList = new StringBuffer();
        for (int j = start; j < end; j++) {
            byte[] recordData = listData.get(j);
            int dataSize = recordData.length;
            StringBuffer time = new StringBuffer();
            String result;
            // headerIndex stays 0, so every offset below is an absolute byte position.
            int headerIndex = 0;
            /**
             * data record header.
             */
            int dataLen;
            int dataType;

            int leftVent;
            int rightVent;
            int press;
            int year;
            int month;
            int day;
            int hour;
            int minute;
            int second;
            try {
                dataLen = Integer.parseInt(String.format("%02X", recordData[headerIndex + 1]), 16);
                dataType = Integer.parseInt(String.format("%02X", recordData[headerIndex + 2]), 16);
                // Accepts only records whose length byte equals the array length and whose type
                // byte is 0x3A.
                if (dataSize == dataLen && dataType == 0x3A) {
                    /**
                     * hcy ble data.
                     */
                    year = Integer.parseInt(String.format("%02X", recordData[headerIndex + 5]), 16) + 2000;
                    month = Integer.parseInt(String.format("%02X", recordData[headerIndex + 6]), 16);
                    day = Integer.parseInt(String.format("%02X", recordData[headerIndex + 7]), 16);
                    hour = Integer.parseInt(String.format("%02X", recordData[headerIndex + 8]), 16);
                    minute = Integer.parseInt(String.format("%02X", recordData[headerIndex + 9]), 16);
                    second = Integer.parseInt(String.format("%02X", recordData[headerIndex + 10]), 16);
                    time.append(year).append("-");
                    time.append(month < 10 ? ("0" + month) : month).append("-");
                    time.append(day < 10 ? ("0" + day) : day).append(" ");
                    time.append(hour < 10 ? ("0" + hour) : hour).append(":");
                    time.append(minute < 10 ? ("0" + minute) : minute).append(":");
                    time.append(second < 10 ? ("0" + second) : second);
                    final String data1 = String.format("%02X", recordData[headerIndex + 11]);
                    final String data2 = String.format("%02X", recordData[headerIndex + 12]);
                    final String data3 = String.format("%02X", recordData[headerIndex + 13]);
                    final String data4 = String.format("%02X", recordData[headerIndex + 14]);
                    final String data5 = String.format("%02X", recordData[headerIndex + 15]);
                    final String data6 = String.format("%02X", recordData[headerIndex + 16]);
                    // Three big-endian unsigned 16-bit values come from bytes 11-12, 13-14 and
                    // 15-16, so an accepted record needs at least 17 bytes. A shorter record
                    // throws and is skipped.
                    leftVent = Integer.parseInt(data1 + data2, 16);
                    rightVent = Integer.parseInt(data3 + data4, 16);
                    press = Integer.parseInt(data5 + data6, 16);
                    // The three numbers are joined with dashes inside one entry; for example, 120,
                    // 118 and 35 give "120-118-35". Entries are separated by commas.
                    result = String.valueOf(leftVent) + "-" + String.valueOf(rightVent) + "-" + String.valueOf(press);
                    timeList.append(time.toString());
                    timeList.append(",");
                    valueList.append(result);
                    valueList.append(",");
                }
                String finalTime = timeList.toString();
                String finalValue = valueList.toString();
                // Counts the whole range, including records that were rejected.
                products[0] = String.valueOf(end - start);
                if (!TextUtils.isEmpty(finalTime)) {
                    if (finalTime.length() > 0) {
                        finalTime = finalTime.substring(0, finalTime.length() - 1);
                        products[1] = finalTime;
                    }
                }
                if (!TextUtils.isEmpty(finalValue)) {
                    if (finalValue.length() > 0) {
                        finalValue = finalValue.substring(0, finalValue.length() - 1);
                        products[2] = finalValue;
                    }
                }
            } catch (Exception e) {
                // A failing record, such as one that is too short, only prints a stack trace, and
                // the loop moves on.
                e.printStackTrace();
            }
        }
        return products;
    }

    /**
     * Parses HCW records in [start, end) into [0] the range size, [1] comma-joined times and [2]
     * comma-joined integer readings. Slots 1 and 2 stay null when no record is accepted, and all
     * slots stay null if the range is empty or every record throws.
     */
    private String[] parseHcwRecords(int start, int end, List<byte[]> listData) {
        String[] products = new String[3];
        StringBuffer timeList = new StringBuffer();
        StringBuffer valueList = new StringBuffer();
        for (int j = start; j < end; j++) {
            byte[] recordData = listData.get(j);
            int dataSize = recordData.length;
            StringBuffer time = new StringBuffer();
            String result;
            int headerIndex = 0;
            /**
             * data record header.
             */
            int dataLen;
            int dataType;

            int weight;
            int year;
            int month;
            int day;
            int hour;
            int minute;
            int second;
            try {
                dataLen = Integer.parseInt(String.format("%02X", recordData[headerIndex + 1]), 16);
                dataType = Integer.parseInt(String.format("%02X", recordData[headerIndex + 2]), 16);
                // Accepts only records whose length byte equals the array length and whose type
                // byte is 0x59.
                if (dataSize == dataLen && dataType == 0x59) {
                    /**
                     * hcw ble data.
                     */
                    year = Integer.parseInt(String.format("%02X", recordData[headerIndex + 5]), 16) + 2000;
                    month = Integer.parseInt(String.format("%02X", recordData[headerIndex + 6]), 16);
                    day = Integer.parseInt(String.format("%02X", recordData[headerIndex + 7]), 16);
                    hour = Integer.parseInt(String.format("%02X", recordData[headerIndex + 8]), 16);
                    minute = Integer.parseInt(String.format("%02X", recordData[headerIndex + 9]), 16);
                    second = Integer.parseInt(String.format("%02X", recordData[headerIndex + 10]), 16);
                    time.append(year).append("-");
                    time.append(month < 10 ? ("0" + month) : month).append("-");
                    time.append(day < 10 ? ("0" + day) : day).append(" ");
                    time.append(hour < 10 ? ("0" + hour) : hour).append(":");
                    time.append(minute < 10 ? ("0" + minute) : minute).append(":");
                    time.append(second < 10 ? ("0" + second) : second);
                    final String data1 = String.format("%02X", recordData[headerIndex + 11]);
                    final String data2 = String.format("%02X", recordData[headerIndex + 12]);
                    // Bytes 11 and 12 form a big-endian unsigned 16-bit reading with no scaling;
                    // for example, 0x02 0x58 gives 600. A record shorter than 13 bytes throws here
                    // and is skipped.
                    weight = Integer.parseInt(data1 + data2, 16);

                    result = String.valueOf(weight);
                    timeList.append(time.toString());
                    timeList.append(",");
                    valueList.append(result);
                    valueList.append(",");
                }
                String finalTime = timeList.toString();
                String finalValue = valueList.toString();
                products[0] = String.valueOf(end - start);
                if (!TextUtils.isEmpty(finalTime)) {
                    if (finalTime.length() > 0) {
                        finalTime = finalTime.substring(0, finalTime.length() - 1);
                        products[1] = finalTime;
                    }
                }
                if (!TextUtils.isEmpty(finalValue)) {
                    if (finalValue.length() > 0) {
                        finalValue = finalValue.substring(0, finalValue.length() - 1);
                        products[2] = finalValue;
                    }
                }
            } catch (Exception e) {
                // A failing record only prints a stack trace, and parsing continues with the next
                // one.
                e.printStackTrace();
            }
        }
        return products;
    }
}

/*
 * Reads an NFC tag as text. readTagData takes either the tag id or one MIFARE Classic block chosen
 * by the sector, block and key text in SettingsStore. encodeTagData then converts the bytes by
 * read mode, cuts the text to a range from AppSettings, rejects text judged garbage, and wraps the
 * rest in AppSettings.printerDeviceName and printerTitle. Errors reach the user through ManagerApp
 * messages or toasts, and the caller gets null.
 */
package app.util;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.MifareClassic;
import android.text.TextUtils;
import android.util.Base64;

import app.cart.SettingsStore;
import app.log.Logger;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;

import java.io.IOException;
import java.util.regex.Pattern;

public class TagReader {
    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder("");
        // Gives lowercase hex, two characters per byte, and null for null or empty input, unlike
        // CodecUtils.toHexUpper; bytes 0x0A and 0xFF give "0aff".
        if ((bytes == null) || (bytes.length <= 0)) {
            return null;
        }
        char[] chars = new char[2];
        for (int i = 0;; i++) {
            if (i >= bytes.length) {
                return builder.toString();
            }
            // >>> binds tighter than &, so the shift runs first and the mask keeps only the high
            // nibble even after sign extension.
            chars[0] = Character.forDigit(0xF & bytes[i] >>> 4, 16);
            chars[1] = Character.forDigit(0xF & bytes[i], 16);
            builder.append(chars);
        }
    }

    private static String hexToText(String hex) {
        int i = 0;
        StringBuilder text = new StringBuilder();
        StringBuilder codes = new StringBuilder();
        while (true) {
            // Reads hex pairs as character codes until the end or a "00" pair, and an odd last
            // digit is dropped, so "41420043" gives "AB".
            if (i >= -1 + hex.length()) {
                return text.toString();
            }
            String pair = hex.substring(i, 2 + i);
            if (pair.equals("00"))
                return text.toString();
            int charCode = Integer.parseInt(pair, 16);
            text.append((char) charCode);
            codes.append(charCode);
            i += 2;
        }
    }

    private static String trimToValidRange(String value) {
        // The value is returned as is when it is blank, when it is no longer than
        // bluetoothRetryCount, or when printerBaudRate is not below bluetoothRetryCount. Otherwise
        // it keeps the characters from printerBaudRate up to bluetoothRetryCount, so 2 and 6 turn
        // "ABCDEFGH" into "CDEF".
        if ((!StringUtil.hasText(value)) || (value.length() <= AppSettings.bluetoothRetryCount) || (AppSettings.printerBaudRate >= AppSettings.bluetoothRetryCount)) {
            return value;
        }
        return value.substring(AppSettings.printerBaudRate, AppSettings.bluetoothRetryCount);
    }

    public static String encodeTagData(int mode, byte[] data) {
        String result = null;
        if ((data == null) || (data.length <= 0))
            return null;

        // 按读取模式转换卡片数据
        if (mode == 0)
            result = trimToValidRange(toHex(data));
        else if (mode == 1)
            result = trimToValidRange(hexToText(toHex(data)));
        else if (mode == 2)
            result = trimToValidRange(new String(Base64.encode(data, Base64.NO_PADDING | Base64.NO_WRAP)));
        else if (mode == 3)
            result = trimToValidRange(ByteEncoder.encode(data));
        else if (mode == 4)
            result = StringCodec.toText(trimToValidRange(toHex(data)));
        // Modes 0 to 4 give hex, hex read as text, unpadded Base64, ByteEncoder text, or
        // StringCodec text of the trimmed hex. Mode 4 trims before converting while the others
        // trim after, and any other mode leaves result null.
        Logger.error("dbg", "dataString = " + result);
        // Only non-empty text is checked, and garbage gives null rather than a wrapped value.
        if ((!TextUtils.isEmpty(result)) && (isGarbage(result)))
            return null;
        if (StringUtil.isBlank(result)) {
            return null;
        }
        String result2 = AppSettings.printerDeviceName + result + AppSettings.printerTitle;
        Logger.error("dbg", "sub  dataString = " + result2);
        return result2;
    }

    public static String readTagData(Tag tag) {
        String result = null;
        int readMode = SettingsStore.getReadMode();
        // In uid mode the tag id is read without any block access. Otherwise the device must
        // report the system feature checked here, or a message is shown and null is returned.
        if (SettingsStore.isUidMode())
            result = encodeTagData(readMode, tag.getId());
        else if (!ManagerApp.getInstance().getPackageManager().hasSystemFeature("com.nxp.mifare"))
            ManagerApp.getInstance().showMessage(ManagerApp.getInstance().getString(R.string.no_support_mi));
        else {
            int sector = SettingsStore.getSectorIndex();
            int block = SettingsStore.getBlockIndex();
            String pwd = SettingsStore.getKeyText();
            byte[] blockData = readMifareBlock(tag, sector, block, pwd);
            result = encodeTagData(readMode, blockData);
        }
        return result;

    }

    // 去掉空白和标点后，含有字母、数字、汉字以外的字符即视为乱码
    private static boolean isGarbage(String text) {
        try {
            // If nothing is left after stripping, that also counts as garbage. "A1-B2" passes,
            // while "12$" fails because $ is a currency symbol, not \p{P} punctuation; an
            // exception gives false.
            char[] chars = Pattern.compile("\\s*|\t*|\r*|\n*").matcher(text).replaceAll("").replaceAll("\\p{P}", "").trim().toCharArray();
            int length = chars.length;
            if (chars != null) {
                if (chars.length == 0)
                    return true;
            } else
                length = 0;
            for (int i = 0; ; i++) {
                if (i >= length)
                    return false;
                if ((!Character.isLetterOrDigit(chars[i])) && (!(chars[i] + "").matches("[一-龥]+")))
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean authenticateSector(MifareClassic classic,
                                              int sector, byte[] key) throws IOException {
        // Tries the key as key A, then as key B, and an IOException from either goes to the
        // caller.
        if (classic.authenticateSectorWithKeyA(sector, key))
            return true;
        if (classic.authenticateSectorWithKeyB(sector, key))
            return true;
        return false;
    }

    public static byte[] readMifareBlock(Tag tag, int curSector, int curBlock, String pwd) {
        // MifareClassic.get gives null for a tag without that technology, and the exception that
        // follows lands in the generic catch below as a message.
        MifareClassic mifareClassic = MifareClassic.get(tag);
        try {
            mifareClassic.connect();
            int type = mifareClassic.getType();
            int sectorCount = mifareClassic.getSectorCount();
            StringBuilder metaInfo = new StringBuilder();
            String cardType = "";
            switch (type) {
                case MifareClassic.TYPE_UNKNOWN:
                    cardType = "TYPE_UNKNOWN";
                    break;
                case MifareClassic.TYPE_CLASSIC:
                    cardType = "TYPE_CLASSIC";
                    break;
                case MifareClassic.TYPE_PLUS:
                    cardType = "TYPE_PLUS";
                    break;
                case MifareClassic.TYPE_PRO:
                    cardType = "TYPE_PRO";
                    break;
                default:
                    cardType = "";
            }
            metaInfo.append("卡片类型：" + cardType + "\n");
            metaInfo.append("共" + sectorCount + "个扇区\n");
            metaInfo.append("共" + mifareClassic.getBlockCount() + "个块\n");
            metaInfo.append("存储空间: " + mifareClassic.getSize() + "B\n");
            Logger.error("dbg", "metaInfo == " + metaInfo);
            // Sector and block indexes are checked against the card before reading, and either one
            // out of range gives null with only a log line.
            if (curSector >= sectorCount) {
                Logger.error("dbg", "xxxxxx---->curSector = " + curSector + " 大于sectorCount，sectorCount = " + sectorCount);
                return null;
            }
            byte[] key = mifareClassic.KEY_DEFAULT;
            if (StringUtil.hasText(pwd))
                key = StringUtil.toKeyBytes(pwd);
            if (authenticateSector(mifareClassic, curSector, key)) {
                StringBuilder resultInfo = new StringBuilder();
                resultInfo.append("Sector " + curSector + ":验证成功\n");
                int blockCount = mifareClassic.getBlockCountInSector(curSector);
                int firstBlock = mifareClassic.sectorToBlock(curSector);
                if (curBlock >= blockCount) {
                    Logger.error("dbg", "xxxxxx---->curBlock = " + curBlock + " 大于blockCount，blockCount = " + blockCount);
                    return null;
                }
                // curBlock is relative to the sector, and sectorToBlock gives the sector's first
                // absolute block. On a card with four blocks per sector, sector 2 starts at 8, so
                // block 1 reads block 9.
                byte[] data = mifareClassic.readBlock(curBlock + firstBlock);
                resultInfo.append("BlockIndex " + firstBlock + " : " + data + "\n");
                Logger.error("dbg", resultInfo.toString());
                return data;
            }
            Logger.error("dbg", "Sector " + curSector + ":验证失败\n");
            // Failed authentication shows a toast and falls through to the final null.
            ManagerApp.getInstance().showToastRes(R.string.password_error);

        } catch (TagLostException e) {
            ManagerApp.getInstance().showToastRes(R.string.do_not_remove_the_card);
        } catch (Exception e) {
            ManagerApp.getInstance().showMessage(e.toString());
        } finally {
            // Runs on every exit, including the early returns, so the connection is closed on each
            // path.
            if (mifareClassic != null) {
                try {
                    mifareClassic.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}

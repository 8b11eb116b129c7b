/*
 * Loads and saves a list of UserID records as a small XML file, using the platform pull parser and
 * serializer. readUserIdNo builds one UserID per user element, in file order. WriteUserIdNo
 * replaces the whole file from the list, so callers read, change the list, then write it back.
 * Both print and swallow any exception instead of passing it on.
 */
package com.renterel.ble.foloveyou.util;

import android.util.Xml;

import com.renterel.ble.foloveyou.bean.UserID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户编号列表存取，文件格式：
 * <users><user uid="..." md5="..." idno="..."/>...</users>
 */
public class UserIdNoUtils {

    /**
     * 读取用户编号列表；文件不存在或读不了时返回空列表（可继续添加）
     */
    public static List<UserID> readUserIdNo(String dir, String file) {
        // Returned as is when nothing can be read, so callers always get a list they can add to.
        List<UserID> list = new ArrayList<>();
        // The path comes from file alone.
        File f = new File(file);
        if (!f.exists()) {
            return list;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                // Only user start tags count; other elements are skipped, and a missing attribute
                // reads as null.
                if (type == XmlPullParser.START_TAG && "user".equals(parser.getName())) {
                    list.add(new UserID(parser.getAttributeValue(null, "uid"),
                            parser.getAttributeValue(null, "md5"),
                            parser.getAttributeValue(null, "idno")));
                }
                type = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 写入用户编号列表，整个文件重写
     */
    public static void WriteUserIdNo(String dir, String file, List<UserID> list) {
        // The parent folder is made first, because opening the output stream needs it to exist.
        new File(dir).mkdirs();
        // The stream truncates the existing file, and try-with-resources closes it even when
        // serialising throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            // The true argument writes standalone="yes" into the XML declaration.
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "users");
            for (UserID user : list) {
                serializer.startTag(null, "user");
                attribute(serializer, "uid", user.getuserUid());
                attribute(serializer, "md5", user.getuserMd5());
                attribute(serializer, "idno", user.getuserIdNo());
                serializer.endTag(null, "user");
            }
            serializer.endTag(null, "users");
            // endDocument closes any open tags and flushes the serializer into the stream before
            // it is closed.
            serializer.endDocument();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void attribute(XmlSerializer serializer, String name, String value) throws Exception {
        // A null field is left out and reads back as null.
        if (value != null) {
            serializer.attribute(null, name, value);
        }
    }
}

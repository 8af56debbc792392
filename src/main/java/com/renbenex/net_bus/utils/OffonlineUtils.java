/*
 * Saves and loads single Java-serialized objects as files under a fixed sdcard directory, keyed by
 * a relative name. writeFileSoap replaces the file at that name with one object. readFileSoap
 * reads it back and returns null when the file is absent or reading fails. Neither method throws:
 * errors are printed and dropped.
 */
package com.renbenex.net_bus.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class OffonlineUtils {


    
    
    /**
     * Names are appended to this directory as given, so a name containing slashes lands in a
     * subdirectory, which both methods create as needed.
     */
    private static String filePath="/mnt/sdcard/netbus/";
    /**
     * 本地序列化存储
     * @param url
     * @param ob
     */
    public static void writeFileSoap(String url, Object ob){
        ObjectOutputStream oos = null;
        try {
            File file=new File(filePath + url);
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            // Opening the stream truncates any earlier file. The object and everything it
            // references must be Serializable, or writeObject throws and only a stack trace is
            // printed.
            oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            oos.writeObject(ob);
            oos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oos != null)
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
    /**
     * 读取本地序列化存储的文件  
     * @param url
     */
    public static Object readFileSoap(String url) {
        Object object = null;
        ObjectInputStream in = null;
         try {
             File file=new File(filePath+url);
             // The directory is created even when reading, so a first read leaves an empty folder
             // and then returns null because no file exists.
             if(!file.getParentFile().exists()){
                 file.getParentFile().mkdirs();
             }
             if(!file.exists()){
               return null;
             }
             in = new ObjectInputStream(new BufferedInputStream(
                     new FileInputStream(file)));
             // The caller must cast the result. A class whose serialized form no longer matches
             // makes readObject throw, which is caught, so null comes back.
             object = in.readObject();
         } catch (Exception e) {
             e.printStackTrace();
         } finally {
             if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
         }
         return object;
     }
    






}

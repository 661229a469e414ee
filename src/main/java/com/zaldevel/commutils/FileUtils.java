/*
 * Static helpers that turn a content or file Uri into a filesystem path, read and write whole text
 * files, and copy streams or files. The helpers do not call each other, except that readTextFile
 * hands its stream to readTextInputStream. The methods that declare IOException close their
 * streams in finally blocks and pass failures to the caller. The helpers that take String paths
 * catch exceptions, print the stack trace and return normally, so a failed write or copy shows
 * only in the log.
 */
package com.zaldevel.commutils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;

public class FileUtils {

    /**
     * Chunk size in bytes for copyFile(File, File) only; writeStreamFile reads 1024 bytes at a
     * time and the String-path copies read 1444.
     */
    private static final int BUFFER = 8192;
    /**
     * A "content" Uri (scheme compared ignoring case) gives the MediaStore DATA value of the first
     * row. A "file" Uri gives its path. Any other scheme, an empty cursor or an exception during
     * the query gives null.
     */
    public static String getPath(final Context context, final Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                // getColumnIndexOrThrow throws when the provider has no DATA column; the empty
                // catch turns that into a null result.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) cursor.close();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * 读取text文本文件
     */
    public static String readTextFile(File pFile) throws IOException {
        InputStream vInputStream = null;
        try {
            vInputStream = new FileInputStream(pFile);
            // The finally close runs whether reading succeeds or throws. On the normal path the
            // reader in readTextInputStream has already closed this stream, and a second close has
            // no effect.
            return readTextInputStream(vInputStream);
        } finally {
            if (vInputStream != null) {
                vInputStream.close();
            }
        }
    }


    /**
     * 读取text文本输入流
     */
    public static String readTextInputStream(InputStream pInputStream)
            throws IOException {
        // "\r\n" is appended after every line, so any line ending becomes CRLF and the result ends
        // with one: "a\nb" reads back as "a\r\nb\r\n", and an empty stream gives "".
        StringBuffer vStringBuffer = new StringBuffer();
        BufferedReader vReader = null;
        try {
            String vLineString = null;
            // No charset is given, so bytes are decoded with the platform default; writeTextFile
            // encodes with that same default.
            vReader = new BufferedReader(new InputStreamReader(pInputStream));
            while ((vLineString = vReader.readLine()) != null) {
                vStringBuffer.append(vLineString);
                vStringBuffer.append("\r\n");
            }
            return vStringBuffer.toString();
        } finally {
            if (vReader != null) {
                vReader.close();
            }
        }
    }

    /**
     * 写入text字符串到文件中
     *
     * @param pFile
     * @param pString
     * @throws IOException
     */
    public static void writeTextFile(File pFile, String pString)
            throws IOException {
        DataOutputStream vOut = null;
        try {
            // The file is truncated as soon as this stream opens, so a null pString throws at
            // getBytes after the old contents are already gone.
            vOut = new DataOutputStream(new FileOutputStream(pFile));
            vOut.write(pString.getBytes());
        } finally {
            if (vOut != null) {
                vOut.close();
            }
        }
    }

    /**
     * 写入text字符串到文件中不删除
     *
     * @param pFile
     * @param pString
     */
    public static void writeAddTextFile(String pFile, String pString)
    {
        try{
            // The true flag appends to the end of the file rather than replacing it; an
            // IOException is printed, not rethrown.
            FileWriter fw = new FileWriter(pFile,true);
            fw.write(pString);
            fw.close();
        }catch(IOException e)
        {
            e.printStackTrace();
        }

    }


    /**
     * 将InputStream写入文件
     *
     * @param is
     * @param Path 路径
     */
    public static void writeStreamFile(InputStream is, String Path,String filename) {
        // Creates Path and any missing parents, then copies is into Path/filename, replacing an
        // existing file. On success the caller's stream is closed as well, so it cannot be read
        // again afterwards.
        try {
            File plugpath = new File(Path);
            if(!plugpath.exists())
            {
                plugpath.mkdirs();
            }
            File file = new File(Path, filename);
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream inBis = new BufferedInputStream(is);

            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inBis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            fos.close();
            inBis.close();
            is.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * 复制文件
     *
     * @param srcFile
     * @param destFile
     * @throws IOException
     */
    public static void copyFile(File srcFile, File destFile) throws IOException {
        // Copies srcFile into destFile in BUFFER-sized chunks, replacing destFile's contents; any
        // IOException reaches the caller after the finally block has run.
        BufferedInputStream vInputStream = null;
        BufferedOutputStream vOutputStream = null;
        try {
            vInputStream = new BufferedInputStream(new FileInputStream(srcFile));
            vOutputStream = new BufferedOutputStream(new FileOutputStream(
                    destFile));

            byte[] vBufferByte = new byte[BUFFER];
            int vReadLen = 0;

            while ((vReadLen = vInputStream.read(vBufferByte)) != -1) {
                vOutputStream.write(vBufferByte, 0, vReadLen);
            }
            vOutputStream.flush();
        } finally {
            if (vInputStream != null) {
                vInputStream.close();
            }

            if (vOutputStream != null) {
                vOutputStream.close();
            }
        }

    }

    /**
     * 复制文件
     * @param oldPath$Name String 原文件路径
     * @param newPath$Name String 复制后路径
     */
    public static void copyFile(String oldPath$Name,String newPath$Name){
        // Copies only when the source exists; a missing source silently does nothing.
        try{
        int bytesum=0;
        int byteread=0;
        File oldfile=new File(oldPath$Name);
        if(oldfile.exists()) //文件存在时
        {
            InputStream inStream =new FileInputStream(oldPath$Name); //读入原文件
            FileOutputStream fs= new FileOutputStream(newPath$Name);
            byte[] buffer =new byte[1444];
            while((byteread=inStream.read(buffer))!=-1)
            {
                bytesum+=byteread; //字节数文件大小
                // Prints the running byte total after each chunk, e.g. 1444, 2888, then 3000 for a
                // 3000-byte file.
                System.out.println(bytesum);
                fs.write(buffer,0,byteread);
            }
            inStream.close();
            fs.close();
        }
    }
        catch(Exception e) {
        e.printStackTrace();

    }

    }
    /**
     * 复制文件，复制完删除源文件
     */
    public static void copyFileDel(String oldPath$Name,String newPath$Name){
        try{
            int bytesum=0;
            int byteread=0;
            File oldfile=new File(oldPath$Name);
            if(oldfile.exists()) //文件存在时
            {
                InputStream inStream =new FileInputStream(oldPath$Name); //读入原文件
                FileOutputStream fs= new FileOutputStream(newPath$Name);
                byte[] buffer =new byte[1444];
                while((byteread=inStream.read(buffer))!=-1)
                {
                    bytesum+=byteread; //字节数文件大小
                    System.out.println(bytesum);
                    fs.write(buffer,0,byteread);
                }
                inStream.close();
                fs.close();
                // Reached only after every chunk was written and both streams closed; an earlier
                // exception jumps to the catch and leaves the source in place. The result of
                // delete is not checked.
                oldfile.delete();
            }
        }
        catch(Exception e) {
            e.printStackTrace();

        }

    }

}

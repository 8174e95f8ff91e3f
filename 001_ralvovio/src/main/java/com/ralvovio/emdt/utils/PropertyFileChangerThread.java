/*
 * Runnable that rewrites a properties file so that its iep.deliveryNode entry holds the given
 * delivery node. run loads the file through CommentedProperties, adds the key, stores the result
 * back over the same file and then pauses one second; any failure is printed to standard error and
 * the thread ends.
 */
package com.ralvovio.emdt.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PropertyFileChangerThread implements Runnable {
    
    public String fileName;
    public String  deliveryNode;
    public File propsFile;
    
    public PropertyFileChangerThread(final String fileName, final String deliveryNode, final File propsFile) {
        this.fileName = fileName;
        this.deliveryNode = deliveryNode;
        this.propsFile = propsFile;
    }
    
    @Override
    public void run() {
        try {
        FileInputStream in = new FileInputStream( propsFile );
        
        CommentedProperties commentedProperties = new CommentedProperties();
        commentedProperties.load(in);
        in.close();
        String key = "iep.deliveryNode";
        String val = deliveryNode;
        commentedProperties.add(key, val);
        // The output stream truncates the file, so the contents must already be loaded into
        // memory, as they are above.
        FileOutputStream out = new FileOutputStream( propsFile );
        commentedProperties.store(out, null);
        out.close();
        
        Thread.sleep(1000);
        } catch (IOException e){
            e.printStackTrace();
        }
          catch (Exception e) {
            e.printStackTrace();
        }
    }
}

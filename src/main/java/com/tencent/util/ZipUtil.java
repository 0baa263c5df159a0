/*
 * Extracts zip archives from a file or an input stream into a target folder, recreating directory
 * entries and copying each file entry in chunks. The single-argument overload unpacks a file
 * beside itself by delegating to the path-based overload. Both extracting overloads resolve every
 * entry name through entryFile, which rejects paths that leave the target folder, and they report
 * I/O failures as false instead of throwing.
 */
package com.tencent.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /**
     * Returns false when the path is missing or is a directory; otherwise extracts into the
     * archive's parent directory, so a.zip in /data/x unpacks into /data/x.
     */
    public static boolean unzip(String srcFileName) {
            File file = new File(srcFileName);
            if (file.exists() && file.isFile()) {
                    return unzip(srcFileName, file.getAbsoluteFile().getParent());
            }

            return false;
    }
    
    /**
     * Reads srcStream to its end and closes it through the wrapping ZipInputStream in the finally
     * block, so the caller cannot reuse it afterwards.
     */
    public static boolean unzip(InputStream srcStream, String targetFolderName) {
        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(srcStream);
            File targetfolder = new File(targetFolderName);

    		//Create the directory if it doesn't exist
    		if (!targetfolder.exists()) {
    			targetfolder.mkdirs();
    		}

            // A 10 KB buffer reused for every entry; each read copies at most that many bytes of
            // the current entry.
            byte[] bytes = new byte[10240];
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                        // Directory entries only create folders; entryFile throws for a name
                        // escaping the target, which the outer catch turns into false.
                        File dir = entryFile(targetfolder, zipEntry.getName());
                        if (!dir.exists()) {
                                dir.mkdirs();
                        }
                        zipInputStream.closeEntry();
                } else {
                        FileOutputStream fileOutputStream = null;
                        DataOutputStream dataOutputStream = null;
                        try {
                                File file = entryFile(targetfolder, zipEntry.getName());
                                File parentFile = file.getParentFile();
                                // Creates missing parents because an archive may list a file
                                // before, or without, its directory entry.
                                if (parentFile != null && !parentFile.exists()) {
                                    parentFile.mkdirs();
                                }
                                fileOutputStream = new FileOutputStream(file);
                                dataOutputStream = new DataOutputStream(fileOutputStream);
                                int i = 0;
                                // read returns -1 at the end of the current entry, not of the
                                // whole archive, so this copies exactly one entry.
                                while ((i = zipInputStream.read(bytes)) != -1) {
                                        dataOutputStream.write(bytes, 0, i);
                                }
                                zipInputStream.closeEntry();
                        } catch (Exception e) {
                                // Any exception here, including entryFile's escape check, ends
                                // extraction at once with false; files already written stay, and
                                // the finally blocks still close the output and the zip stream.
                                return false;
                        } finally {
                                // Each close swallows its own exception so the other close still
                                // runs.
                                if (fileOutputStream != null) {
                                        try {
                                                fileOutputStream.close();
                                        } catch (Exception e) {
                                        }
                                }
                                if (dataOutputStream != null) {
                                        try {
                                                dataOutputStream.close();
                                        } catch (Exception e) {
                                        }
                                }
                        }
                }
            }
            
            return true;
        } catch (IOException e) {
        	return false;
        }
		finally
		{
			if( zipInputStream != null)
			{
	    		try {
	    			zipInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
    }

    /**
     * Same extraction as the stream overload but with a 1 KB buffer and a success flag, so a
     * failing file entry breaks out of the loop and the shared finally closes the zip stream
     * before false is returned.
     */
    public static boolean unzip(String srcFileName, String targetFolderName) {
            ZipInputStream zipInputStream = null;
            boolean success = true;
            try {
                File file = new File(srcFileName);
                if (!file.exists() || !file.isFile()) {
                        // A missing path or a directory returns false before any folder is
                        // created.
                        return false;
                }
                zipInputStream = new ZipInputStream(new FileInputStream(file));
                File targetfolder = new File(targetFolderName);

                //Create the directory if it doesn't exist
                if (!targetfolder.exists()) {
                	targetfolder.mkdirs();
                }

                byte[] bytes = new byte[1024];
                ZipEntry zipEntry;
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                        if (zipEntry.isDirectory()) {
                                // An escaping directory name throws from entryFile here, outside
                                // the inner try, so the outer catch sets success to false and
                                // stops extraction.
                                File dir = entryFile(targetfolder, zipEntry.getName());
                                if (!dir.exists()) {
                                        dir.mkdirs();
                                }
                                zipInputStream.closeEntry();
                        } else {
                                FileOutputStream fileOutputStream = null;
                                DataOutputStream dataOutputStream = null;
                                try {
                                        File f = entryFile(targetfolder, zipEntry.getName());
                                        File parentFile = f.getParentFile();
                                        if (parentFile != null && !parentFile.exists()) {
                                                parentFile.mkdirs();
                                        }
                                        fileOutputStream = new FileOutputStream(f);
                                        dataOutputStream = new DataOutputStream(fileOutputStream);
                                        int i = 0;
                                        while ((i = zipInputStream.read(bytes)) != -1) {
                                                dataOutputStream.write(bytes, 0, i);
                                        }
                                        zipInputStream.closeEntry();
                                } catch (Exception e) {
                                    // Stop after the first failed file entry; files already
                                    // written stay on disk.
                                    success = false;
                                    break;
                                } finally {
                                        if (fileOutputStream != null) {
                                                try {
                                                        fileOutputStream.close();
                                                } catch (Exception e) {
                                                }
                                        }
                                        if (dataOutputStream != null) {
                                                try {
                                                        dataOutputStream.close();
                                                } catch (Exception e) {
                                                }
                                        }
                                }
                        }
                }
            } catch (IOException e) {
                success = false;
            }
            finally
            {
            	if (zipInputStream != null) {
            		try {
            			zipInputStream.close();
        			} catch (IOException e) {
        				e.printStackTrace();
        			}
            	}
            	
            }
        return success;
}

    /**
     * Resolves name against targetfolder and canonicalizes both, rejecting any entry whose path is
     * neither the folder itself nor under it. For target /t, the name ../x resolves to /x and
     * throws, while a/b gives /t/a/b. The separator is appended to the base first so /t2/x is not
     * taken as inside /t.
     */
    private static File entryFile(File targetfolder, String name) throws IOException {
        File file = new File(targetfolder.getAbsolutePath(), name);
        String base = targetfolder.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target folder: " + name);
        }
        return file;
    }
}

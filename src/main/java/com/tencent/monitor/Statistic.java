/*
 * Builds URL-encoded report strings from records whose fields sit in a fixed array indexed by the
 * int key constants, and reuses record objects through a shared pool. A caller takes a record with
 * obtain(), fills it with setValue, formats one record or a list, then calls recycle(), which
 * clears the fields so the record can be handed out again. One record becomes key=value pairs; two
 * or more become a header naming the columns, then row_column cells and a count.
 */
package com.tencent.monitor;

import android.util.Log;
import android.util.SparseArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

public class Statistic {
	static final String KEY_DeviceInfo = "deviceinfo";
	static final String KEY_Device = "device";
	static final String KEY_Frequency = "frequency";
	static final String KEY_SDKVersion = "sdkversion";
	
	/**
	 * Each constant is an index into a record's value array and into KEY_MAP, and format writes
	 * fields in index order; RunMode is declared out of order but holds 19, the highest index,
	 * which must stay below KEY_COUNTS or setValue ignores it.
	 */
	public static final int APN = 0;	// "apn";
    public static final int Timestamp = 1; // "stime";
    public static final int AppId = 2; // "appid";
    public static final int ReleaseVersion = 3; // "releaseversion";
    public static final int Build = 4; // "build";
    public static final int Qua = 5; // "qua";
    public static final int RunMode = 19; // "runmode";
    public static final int DType = 6; // "dtype";
    public static final int ODetails = 7; // "odetails";
    public static final int Test = 8; // "test";
    public static final int ToUIN = 9; // "touin";
    public static final int CommandId = 10; // "commandid";
    public static final int ResultCode_i = 11; // "resultcode";
    public static final int TimeCost = 12; // "tmcost";
    public static final int RequestSize = 13; // "reqsize";
    public static final int ResponseSize = 14; // "rspsize";
    public static final int ServerIP = 15; // "serverip";
    public static final int Port = 16; // "port";
    public static final int Detail = 17; // "detail";
    public static final int Sequence = 18; //"seq";

    static final int KEY_COUNTS = 20;
    
    private static final SparseArray<String> KEY_MAP = new SparseArray<String>();
    
    static{
    	KEY_MAP.put(APN, "apn");
    	KEY_MAP.put(Timestamp, "stime");
    	KEY_MAP.put(AppId, "appid");
    	KEY_MAP.put(ReleaseVersion, "releaseversion");
    	KEY_MAP.put(Build, "build");
    	KEY_MAP.put(Qua, "qua");
    	KEY_MAP.put(RunMode, "runmode");
    	KEY_MAP.put(DType, "dtype");
    	KEY_MAP.put(ODetails, "odetails");
    	KEY_MAP.put(Test, "test");
    	KEY_MAP.put(ToUIN, "touin");
    	KEY_MAP.put(CommandId, "commandid");
    	KEY_MAP.put(ResultCode_i, "resultcode");
    	KEY_MAP.put(TimeCost, "tmcost");
    	KEY_MAP.put(RequestSize, "reqsize");
    	KEY_MAP.put(ResponseSize, "rspsize");
    	KEY_MAP.put(ServerIP, "serverip");
    	KEY_MAP.put(Port, "port");
    	KEY_MAP.put(Detail, "detail");
    	KEY_MAP.put(Sequence, "seq");
    }
    
    /**
     * Null becomes an empty string, so an absent cell in the multi-record format is written as a
     * key with nothing after '='; other values are URL-encoded from toString, e.g. "a b" gives
     * "a+b".
     */
    public static String utf8encode(Object val){
    	try {
    		return val == null? "" : URLEncoder.encode(val.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			return val.toString();
		}
    }
    
    /**
     * Returns null for an index with no entry in KEY_MAP, which append would write as the text
     * null.
     */
    public static String getKeyName(int key){
    	return KEY_MAP.get(key);
    }
    
    public static String format(Statistic record){
    	return format((StringBuilder)null, record);
    }
    
    /**
     * Appends to reuse when one is passed, adding '&' first if it already holds text; e.g.
     * AppId=123 and Test="a b" give appid=123&test=a+b, and a record with no values adds nothing.
     */
    public static String format(StringBuilder reuse, Statistic record){
    	if(null == reuse) {
    		reuse = new StringBuilder();
    	}
    	
    	Object[] values = record.getValues();
    	int len = values.length;
    	
    	for(int i = 0; i < len; ++i){
    		Object val = values[i];
    		if(val != null){
    			if(reuse.length() > 0){
    				reuse.append('&');
    			}
    			
    			reuse.append(getKeyName(i)).append('=');
    			reuse.append(utf8encode(val));
    		}
    	}
    	
    	return reuse.toString();
    }
    
    public static String format(List<Statistic> records){
    	return format((StringBuilder)null, records);
    }
    
    /**
     * Returns null for an empty list or when no record holds any value; a one-record list takes
     * the single-record format.
     */
    public static String format(StringBuilder reuse, List<Statistic> records){
    	String data = null;
    	int len = records.size();
    	if(len < 1){
    		data = null;
    	}else{
    		if(len == 1){
    			// 长度为1，使用单条上报格式
    			Log.i("MONITOR", "Report single data");
    			data = format(reuse, records.get(0));
    		}else{
    			// 长度大于1，使用多条上报格式
    			if(null == reuse) {
    				reuse = new StringBuilder();
    			}
    			
    			Log.i("MONITOR", "Report multi data");
    			
    			// first, collect the keys used by any record
    			LinkedList<Integer> keys = new LinkedList<Integer>();
    			// Key-major loop: a key is added once, as soon as any record holds it, so the
    			// header lists keys in index order without duplicates.
    			for(int k = 0; k < KEY_COUNTS; ++k){
    				for(int i = 0; i < len; ++i){
    					Object[] values = records.get(i).getValues();
    					if(values[k] != null){
    						keys.add(k);
    						break;
    					}
    				}
    			}
    			
    			int keyCount = keys.size();
    			if(keyCount < 1){
    				data = null;
    			}else{
    				Integer[] keysArray = new Integer[keyCount];
    				keys.toArray(keysArray);
    				
    				// first, write key=NODES
    				if(reuse.length() > 0){
    					reuse.append('&');
    				}
    				
    				reuse.append("key=");
    				
    				for(int i = 0; i < keyCount - 1; ++i){
    					reuse.append(getKeyName(keysArray[i])).append(',');
    				}
    				
    				reuse.append(getKeyName(keysArray[keyCount - 1]));
    				
    				Log.i("MONITOR", "Headers count = " + keyCount + " len = " + len);
    				
    				// then, write all extra values.
    				for(int idx = 0; idx < keyCount; ++idx){
    					final int key = keysArray[idx];
    					// Columns are numbered from 1 by header position and rows from 1 by list
    					// position; for records {appid 1} and {appid 2, commandid 5} the output is
    					// key=appid,commandid&1_1=1&2_1=2&1_2=&2_2=5&count=2.
    					final int p = idx + 1;
    					for(int i = 0; i < len; ++i){
    						reuse.append('&').append(i+1).append('_').append(p).append('=');
    						reuse.append(records.get(i).getValue(key));
    					}
    				}
    				
    				// finally, write the record count.
    				reuse.append("&count=").append(len);
    				
    				data = reuse.toString();
    			}
    		}
    	}
    	
    	return data;
    }

	/**
	 * Link to the next free record while this one is pooled; null while it is in use.
	 */
	private Statistic next;
	/**
	 * Field values by key index; null marks an absent field, which format skips.
	 */
	private Object[] values = new Object[KEY_COUNTS];
	
	private static Statistic sPool;
    private static final Object sPoolSync = new Object();
    private static int sPoolSize = 0;
    private static final int MAX_POOL_SIZE = 100;
	/**
	 * 从缓冲池中创建对象实例, 不要使用构造函数自行创建, 因为需要复用对象以提高性能
	 * <p>
	 * 使用完对象后, 调用{@link #recycle()}回收对象
	 * 
	 * @return Statistic实例
	 */
	public static Statistic obtain(){
		// Pops the head of the free list if there is one, otherwise allocates; a pooled record
		// already had its values cleared by recycle.
		synchronized(sPoolSync){
			if(sPool != null){
				Statistic rpt = sPool;
				sPool = sPool.next;
				rpt.next = null;
				--sPoolSize;
				return rpt;
			}
		}
		
		return new Statistic();
	}
	
	private Statistic(){}
	
	/**
	 * 回收Statistic对象到缓冲池副本中.
	 */
	public void recycle(){
		clearForRecycle();
		
		synchronized(sPoolSync){
			// Once 100 records are pooled, further recycled ones are not linked in and are left to
			// the garbage collector.
			if(sPoolSize < MAX_POOL_SIZE){
				next = sPool;
	            sPool = this;
	            ++sPoolSize;
	        }
		}
	}
	
	private void clearForRecycle(){
		synchronized(this){
			for(int i = 0; i < values.length; ++i){
				values[i] = null;
			}
		}
	}
	
	/**
	 * 获得对应键值的字段值字符串
	 * @param key 键值
	 * @return 若键在合法范围内, 返回编码后的字段值, 否则返回<b>空字符串</b>
	 */
	public String getValue(int key){
		return key >= 0 && key < values.length? utf8encode(values[key]) : "";
	}
	
	/**
	 * Returns the live array, so writes through it change the record.
	 */
	public Object[] getValues(){
		return values;
	}
	
	/**
	 * 设置键值key的值value
	 * @param key 键值
	 * @param value 值
	 */
	public void setValue(int key, Object value){
		// Out-of-range keys are ignored without error.
		if(key >= 0 && key < values.length){
			values[key] = value;
		}
	}
}

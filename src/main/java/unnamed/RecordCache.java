/*
 * Static cache that stores byte arrays in record stores named "C_" plus a new id. keyToRecord maps
 * each key to its store name, and recordNames holds the names that clearRecordStores must spare.
 * storeData puts a new key into a group's storeIndex queue. linkRecord moves it to groupIndex, and
 * registerRecord adds there directly. evictGroup trims each queue of a group to 150 keys, oldest
 * first. removeRecord, which loadData also calls for unreadable data, drops a key from every
 * table. Every method except clearRecordStores and the two index helpers is synchronized.
 */
package unnamed;

import Main.MORANGE;

import java.util.Hashtable;
import java.util.Vector;

import multime.MultiME;

/**
 * Maps cache keys to record store names and keeps per-group key queues.
 */
public final class RecordCache
{
    /**
     * Group name to a Vector of keys in insertion order, filled by registerRecord and linkRecord.
     */
    private static Hashtable groupIndex;
    /**
     * Group name to keys written by storeData but not yet moved over by linkRecord.
     */
    private static Hashtable storeIndex;
    /**
     * Used as a set, with each name mapped to itself.
     */
    public static Hashtable recordNames;
    /**
     * Key to record store name; the single source for lookups, hasData and loadData.
     */
    public static Hashtable keyToRecord;

    static
    {
        MultiME.classLoaded("RecordCache");
        groupIndex=new Hashtable();
        storeIndex=new Hashtable();
        recordNames=new Hashtable();
        keyToRecord=new Hashtable();
    }



    public static void clearRecordStores(String names[],
                                         boolean wait)
    {
        if(names==null)
        {
            return;
        }
        // Starts at the full count and drops by one per deleted store: 10 names with 3 deletions
        // log "BC: 10" then "AC: 7". Empty names are still counted.
        int cacheCount=names.length;
        MORANGE.instance.logger.log("BC: "+cacheCount);
        for(int i=0; i<names.length; ++i)
        {
            if(StringUtil.isEmpty(names[i]))
            {
                continue;
            }
            // Names starting with "P_" are always deleted, "C_" ones only if recordNames lacks
            // them, and all other names are kept.
            if(names[i].startsWith("P_")||
                    (names[i].startsWith("C_")&&!recordNames.containsKey(names[i])))
            {
                try
                {
                    MultiME.deleteRecordStore(names[i],"RecordCache");
                    --cacheCount;
                    // With wait set, each deletion is followed by a one-second pause.
                    if(wait)
                    {
                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch(Exception ex) {}
                    }
                }
                catch(Exception ex)
                {
                    // A failed deletion is logged, is not subtracted from the count, and the loop
                    // goes on.
                    MORANGE.instance.logger.log("ClearCache: "+ex);
                }
            }
        }
        MORANGE.instance.logger.log("AC: "+cacheCount);
    }



    private static void addIndexEntry(Hashtable t,
                                      String key,
                                      String value)
    {
        // Creates the group's vector on first use; a value already present is not added again, so
        // a key appears at most once per queue.
        if(!t.containsKey(key))
        {
            t.put(key,new Vector());
        }
        Vector v=(Vector)t.get(key);
        if(!v.contains(value))
        {
            v.addElement(value);
        }
    }



    private static void removeIndexEntry(Hashtable t,
                                         String key,
                                         String value)
    {
        // An unknown group is a no-op.
        if(t.containsKey(key))
        {
            ((Vector)t.get(key)).removeElement(value);
        }
    }



    public synchronized static void registerRecord(String group,
            String key,
            String recordLabel)
    {
        // An empty key, group or label registers nothing.
        if(StringUtil.isEmpty(key)||
                StringUtil.isEmpty(group)||
                StringUtil.isEmpty(recordLabel))
        {
            return;
        }
        addIndexEntry(groupIndex,group,key);
        keyToRecord.put(key,recordLabel);
        recordNames.put(recordLabel,recordLabel);
    }



    public synchronized static String lookupRecord(String key)
    {
        if(StringUtil.isEmpty(key))
        {
            return null;
        }
        return (String)keyToRecord.get(key);
    }



    public synchronized static void linkRecord(String group,
            String key,
            String label)
    {
        // An empty label changes nothing. Otherwise the key moves from the group's storeIndex
        // queue to its groupIndex queue, and keyToRecord is left as it is.
        if(!StringUtil.isEmpty(label))
        {
            recordNames.put(label,label);
            removeIndexEntry(storeIndex,group,key);
            addIndexEntry(groupIndex,group,key);
        }
    }



    // Drops the oldest entries until at most 150 keys remain in the queue.
    private synchronized static void trimToLimit(Vector queue)
    {
        if(queue==null)
        {
            return;
        }
        // With 152 keys the two oldest go. Each has its record opened and closed through
        // RecordFile, its name removed from recordNames, and CacheListener told.
        while(queue.size()>150)
        {
            String key=(String)queue.firstElement();
            String record=(String)keyToRecord.remove(key);
            RecordFile.open(record).close();
            recordNames.remove(record);
            queue.removeElementAt(0);
            CacheListener.getInstance().onRemove(record);
        }
    }



    public synchronized static void evictGroup(String group)
    {
        // The two queues are trimmed separately, so a group can keep up to 150 keys in each.
        trimToLimit((Vector)storeIndex.get(group));
        trimToLimit((Vector)groupIndex.get(group));
    }



    public synchronized static String storeData(String group,
            String key,
            byte[] data)
    {
        if(StringUtil.isEmpty(key)||
                data==null||
                data.length==0)
        {
            return null;
        }
        // A known key reuses its store, so the data is overwritten. A new key gets a fresh "C_"
        // name that is not in recordNames, so clearRecordStores would delete that store until
        // linkRecord adds the name.
        String recordLabel=(String)keyToRecord.get(key);
        if(recordLabel==null)
        {
            recordLabel="C_"+DataIO.newId();
            addIndexEntry(storeIndex,group,key);
            keyToRecord.put(key,recordLabel);
        }
        RecordFile.write(recordLabel,data);
        // Logs the group, its storeIndex queue size (-1 if the group has none), the total key
        // count, the key and the store name.
        MORANGE.instance.logger.log("S: "+
                        group+" "+
                        (storeIndex.get(group)==null
                         ?-1
                         :((Vector)storeIndex.get(group)).size())+" "+
                        keyToRecord.size()+" "+
                        key+" "+
                        recordLabel);
        return recordLabel;
    }



    public synchronized static boolean hasData(String key)
    {
        if(StringUtil.isEmpty(key))
        {
            return false;
        }
        String rsLabel=(String)keyToRecord.get(key);
        // Checks only the mapping, not whether the record can still be read.
        if(!StringUtil.isEmpty(rsLabel))
        {
            return true;
        }
        return false;
    }



    public synchronized static byte[] loadData(String key)
    {
        if(StringUtil.isEmpty(key))
        {
            return null;
        }
        String recordLabel=(String)keyToRecord.get(key);
        if(recordLabel==null)
        {
            return null;
        }
        byte data[]=RecordFile.read(recordLabel);
        // Null from RecordFile means the record is unusable, so the key is removed and later
        // hasData calls return false.
        if(data==null)
        {
            MORANGE.instance.logger.log("Invalid Cache. Deleted: "+key+" "+recordLabel);
            removeRecord(key);
        }
        return data;
    }



    public synchronized static void removeRecord(String key)
    {
        if(StringUtil.isEmpty(key))
        {
            return;
        }
        String recordLabel=(String)keyToRecord.remove(key);
        if(recordLabel!=null)
        {
            RecordFile.open(recordLabel).close();
            recordNames.remove(recordLabel);
            CacheListener.getInstance().onRemove(recordLabel);
        }
        // Only groups "0" and "1" are cleaned; a key queued under any other group stays in that
        // queue.
        removeIndexEntry(storeIndex,"1",key);
        removeIndexEntry(storeIndex,"0",key);
        removeIndexEntry(groupIndex,"1",key);
        removeIndexEntry(groupIndex,"0",key);
    }



    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("RecordCache");
        // Fresh tables, so every earlier mapping and queue is forgotten.
        groupIndex=new Hashtable();
        storeIndex=new Hashtable();
        recordNames=new Hashtable();
        keyToRecord=new Hashtable();
    }



    public static void staticSuperCleaningRoutine()
    {
    }


}

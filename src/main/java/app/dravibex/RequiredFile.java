/*
 * Pairs each required file name with an expected size, and offers lookups by name that scan all
 * six constants with exact, case-sensitive matching.
 */
package app.dravibex;

/**
 * 필요 파일 목록
 */
public enum RequiredFile {

    SO_1127_32("libtridadrra1127.so", 3105660)
    ,SO_1127_64("libtridadrra1127_64.so", 5776040)
    ,LUA_COMMON("_TriDCommon.lua", 357013)
    ,LUA_DYNAMIC("_TriDDynamicData.lua", 2201)
    ,LUA_STARTUP("_TriDStartup.lua", 555)
    ,LUA_JSON("json.lua", 18296);

    public final String name;
    public final long size;
    RequiredFile(final String name, final long size) {
        this.name = name;
        this.size = size;
    }

    /**
     * Returns the size of the constant whose name matches, or 0 when none does; for example,
     * "json.lua" gives 18296.
     */
    public static long getFileSize(String name) {
        long fileSize = 0;
        RequiredFile[] requiredFiles = values();
        for(RequiredFile rf : requiredFiles) {
            if(rf.getName().equals(name)) {
                fileSize = rf.getSize();
            }
        }
        return fileSize;
    }

    /**
     * True once any constant's name equals the argument; a null argument gives false.
     */
    public static boolean isContains(String name) {
        boolean hasName = false;
        RequiredFile[] requiredFiles = values();
        for(RequiredFile rf : requiredFiles) {
            if(rf.getName().equals(name)) {
                hasName = true;
                break;
            }
        }
        return hasName;
    }

    public final String getName() {
        return this.name;
    }

    public final long getSize() {
        return this.size;
    }
}

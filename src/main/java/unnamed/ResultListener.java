package unnamed;

//  【要传输的结果】 实现接口：返回 文档名 位图名
public interface ResultListener {
    /**
     * Both arguments are Strings, so swapping the path and the name still compiles.
     */
    void onResult(String filepath, String imgname);
}

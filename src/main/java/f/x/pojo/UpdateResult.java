package f.x.pojo;

/**
 * 更新检查的结果
 */
public class UpdateResult {
}

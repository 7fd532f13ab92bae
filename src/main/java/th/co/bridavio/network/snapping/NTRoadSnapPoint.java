/*
 * Holds one sampled position for road snapping. Time, speed and direction are optional: each is
 * null unless the four-argument constructor is used.
 */
package th.co.bridavio.network.snapping;

import java.util.Date;

import th.co.bridavio.common.NTPoint;

public class NTRoadSnapPoint {

  private NTPoint point;
  private Date dateTime;
  private Double speed;
  private Integer direction;

  public NTRoadSnapPoint(NTPoint point) {
    this.point = point;
  }

  /**
   * Speed and direction arrive as primitives and are boxed, so with this constructor they are
   * never null.
   */
  public NTRoadSnapPoint(NTPoint point, Date dateTime, double speed, int direction) {
    this.point = point;
    this.dateTime = dateTime;
    this.speed = speed;
    this.direction = direction;
  }

  public Date getDateTime() {
    return dateTime;
  }

  public Integer getDirection() {
    return direction;
  }

  public NTPoint getPoint() {
    return point;
  }

  public Double getSpeed() {
    return speed;
  }
}

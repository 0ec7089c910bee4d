/**
 * One AI car of a race: GameScreen keeps seven in its opponents array, resets them in setState
 * and moves them in updateRace. Plain package-access ints that start at zero.
 */
final class Opponent {
  /** Distance along the track and sideways offset from the road's centre. */
  int pos, lateral;
  /** Laps completed, engine power and drag used by the speed model. */
  int laps, engine, drag;
  /** Widest sideways offset and fuel left, which drains with speed. */
  int maxLateral, fuelLeft;
  int speed, health, throttleLevel, gear;
  /** 0 racing, 1 heading for the pit, 2 in the pit. */
  int state;
  int hit, waitTicks, waitCount, steps;
}

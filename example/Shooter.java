/*
 * Drives a robot back and forth while sweeping its gun a full turn after each move, and fires at
 * strength 2 on every scan. It records each scan and bullet hit, then submits the battle results
 * when the battle ends.
 */
package example;

import performance.EvaluateFire;
import robocode.BattleEndedEvent;
import robocode.BulletHitEvent;
import robocode.Robot;
import robocode.ScannedRobotEvent;

/** A plain robot that hands its battle to EvaluateFire. */
public class Shooter extends Robot {
	/**
	 * One evaluator lasts the whole battle, so scans and hits build up until submit.
	 */
	private final EvaluateFire evaluate = new EvaluateFire("Equipa Exemplo");

	@Override
	public void run() {
		while (true) {
			ahead(100);
			turnGunRight(360);
			back(100);
			turnGunRight(360);
		}
	}

	@Override
	public void onScannedRobot(ScannedRobotEvent e) {
		evaluate.addScanned(e);
		fire(2);
	}

	@Override
	public void onBulletHit(BulletHitEvent e) {
		evaluate.addHit(e);
	}

	@Override
	public void onBattleEnded(BattleEndedEvent e) {
		evaluate.submit(e.getResults());
	}
}

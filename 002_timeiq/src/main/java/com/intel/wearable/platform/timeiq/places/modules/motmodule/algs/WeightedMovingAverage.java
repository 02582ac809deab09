package com.intel.wearable.platform.timeiq.places.modules.motmodule.algs;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Averages the newest samples whose weights add up to the required weight; the oldest sample may
 * count only partly.
 */
public class WeightedMovingAverage {

	private Queue<MaElement> m_queue;
	private double m_requiredWeight;
	private double m_totalWeight;
	private double m_sum;
	public static final double INVALID_AVERAGE = Double.NEGATIVE_INFINITY;
	private static class MaElement {

		double m_value;
		double m_weight;

		public MaElement(double value, double weight) {
			m_value = value;
			m_weight = weight;
		}
	}


    public WeightedMovingAverage(double requiredWeight){
        m_queue = new LinkedList<MaElement>();
        m_requiredWeight = requiredWeight;
        m_totalWeight = 0;
        m_sum = 0;
    }
    
    /**
     * Adds a weighted sample and trims the oldest weight so that the
     * total weight does not exceed the required weight.
     * @param value sample value
     * @param weight sample weight
     */
    public void addElement(double value, double weight){
        MaElement p;
        m_queue.add(new MaElement(value,weight));
        m_sum+=value*weight;
        m_totalWeight+=weight;
        // Drops whole oldest samples while the excess covers them, then shrinks the oldest one.
        // For example, with required 10 and weights 4, 4, adding a third 4 gives 12; the excess of
        // 2 is below 4, so the oldest weight becomes 2.
        while(m_totalWeight > m_requiredWeight){
            if(m_totalWeight - m_requiredWeight>=m_queue.peek().m_weight){
                p = m_queue.remove();
                m_sum-=p.m_value*p.m_weight;
                m_totalWeight-=p.m_weight;
            }
            else{
                double toRemove = m_totalWeight - m_requiredWeight;
                p = m_queue.peek();
                p.m_weight-=toRemove;
                m_sum-=p.m_value*toRemove;
                m_totalWeight-=toRemove;
            }
        }
    }

    
    /**
     * Get Average
     * @return the weighted average, or INVALID_AVERAGE while the required weight is not reached
     */
    public double getAverage(){
        double avg = INVALID_AVERAGE;
        // Until the total reaches the required weight, INVALID_AVERAGE is returned.
        if(m_totalWeight>=m_requiredWeight){
            avg = m_sum/m_totalWeight;
        }
        return avg;
    }

}

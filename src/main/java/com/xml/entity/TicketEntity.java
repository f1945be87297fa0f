/*
 * Plain holder for one ticket offer: cabin type, discount rate, seat count, one-way flag and four
 * prices. No value is computed or checked here; each getter returns what its setter last stored,
 * and numeric fields default to 0.
 */
package com.xml.entity;

/**
 * 描述：机票实体
 */
public class TicketEntity
{
    private String cabinType;// 舱位类型
    private float disRate;  // 打折折扣 0.85折 则为 0.85
    private int seat; //座位数
    
    private boolean isOneWay; // 是否是单程票
    /**
     * facePrice, ratePrice and tax are independent floats; for example facePrice 1000 with disRate
     * 0.85 does not make ratePrice 850 unless a caller sets it.
     */
    private float facePrice; // 票面价格
    private float tax; // 机票税费
    private float ratePrice; //机票价格
    /**
     * Not derived here: the class never adds ratePrice and tax, so allPrice stays 0 until
     * setAllPrice is called, whatever the other two hold.
     */
    private float allPrice; //机票价格+机票税费
    
    public String getCabinType()
    {
    
        return cabinType;
    }
    
    public void setCabinType(String cabinType)
    {
    
        this.cabinType = cabinType;
    }
    
    public float getDisRate()
    {
    
        return disRate;
    }
    
    public void setDisRate(float disRate)
    {
    
        this.disRate = disRate;
    }
    
    public int getSeat()
    {
    
        return seat;
    }
    
    public void setSeat(int seat)
    {
    
        this.seat = seat;
    }
    
    public boolean isOneWay()
    {
    
        return isOneWay;
    }
    
    public void setOneWay(boolean isOneWay)
    {
    
        this.isOneWay = isOneWay;
    }
    
    public float getFacePrice()
    {
    
        return facePrice;
    }
    
    public void setFacePrice(float facePrice)
    {
    
        this.facePrice = facePrice;
    }
    
    public float getTax()
    {
    
        return tax;
    }
    
    public void setTax(float tax)
    {
    
        this.tax = tax;
    }
    
    public float getRatePrice()
    {
    
        return ratePrice;
    }
    
    public void setRatePrice(float ratePrice)
    {
    
        this.ratePrice = ratePrice;
    }
    
    public float getAllPrice()
    {
    
        return allPrice;
    }
    
    public void setAllPrice(float allPrice)
    {
    
        this.allPrice = allPrice;
    }
}

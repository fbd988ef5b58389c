package com.zenrolor.ieulite;

/**
 * A projector's panel resolution as the native layer reports it.
 */
public class IEU_Resolution
{
    private int horResolution;
    private int verResolution;

    public IEU_Resolution(int horResolution, int verResolution)
    {
        this.horResolution = horResolution;
        this.verResolution = verResolution;
    }

    public int horResolution()
    {
        return horResolution;
    }

    public int verResolution()
    {
        return verResolution;
    }
}

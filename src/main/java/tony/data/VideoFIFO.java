/*
 * Queues frames in arrival order under a byte budget. addLast appends while the stored size is
 * within MAXSIZE_CONTAIN, and removeHead takes the oldest frame and lowers the byte and frame
 * counts.
 */
package tony.data;

import java.util.LinkedList;

/**
 * 先进先出
 */
public class VideoFIFO {
    /**
     * 缓存最大字节数
     */
    public final int MAXSIZE_CONTAIN;
	int bytSize; 			//当前FIFO中视频占用空间的总大小
	int nNum;				//当前FIFO中帧的数量
	LinkedList<Frame> listData;
	
	public VideoFIFO() {
	    MAXSIZE_CONTAIN = 4096000;
		bytSize = 0;
		nNum = 0;
		listData = new LinkedList<Frame>();
	}

    /**
     * 获取FIFO中视频占用空间的大小
     */
    public int getSize() {
	    return bytSize;
	}
    
    /**
     * 获取FIFO中帧的数量
     */
    public int getCount() {
        return nNum;
    }
    
    public synchronized boolean isEmpty() {
		if (listData.isEmpty())
		{
		    return true;
		}
		else
		{
		    return false;
		}
	}
    
    public synchronized void addLast(byte[] node, int nodeSizeInBytes, long pts, int frame_rate, int frame_type, int frame_no, int frameSec, int width, int height) {
        // The check uses the total before this frame, so the stored size can end above the limit
        // by up to one frame; once over, new frames are silently discarded.
        if (bytSize <= MAXSIZE_CONTAIN) {
            bytSize += nodeSizeInBytes;
            nNum += 1;
            listData.addLast(new Frame(node, nodeSizeInBytes, pts, frame_rate, frame_type, frame_no, frameSec, width, height));
        }
    }
    
    public synchronized Frame removeHead() {
        if (listData.isEmpty())
            return null;
        Frame node = listData.removeFirst();
        // Subtracts the frame's recorded size, not its buffer length, matching what addLast added.
        bytSize -= node.size;
        nNum--;
        return node;
	}
    
    public synchronized void removeAll() {
        if (!listData.isEmpty())
            listData.clear();
        bytSize = 0;
        nNum = 0;
	}
}
